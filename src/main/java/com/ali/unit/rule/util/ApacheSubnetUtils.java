package com.ali.unit.rule.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An IPv4 CIDR such as "10.1.0.0/23", or a bare address, which counts as /32.
 */
public class ApacheSubnetUtils {
    private static final Pattern CIDR_PATTERN = Pattern
            .compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(?:/(\\d{1,2}))?");

    private final int address;
    private final int maskBits;

    /**
     * Throws IllegalArgumentException for text that is not an IPv4 address or CIDR.
     */
    public ApacheSubnetUtils(String cidrNotation) {
        Matcher matcher = CIDR_PATTERN.matcher(cidrNotation == null ? "" : cidrNotation.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Could not parse [" + cidrNotation + "]");
        }
        int value = 0;
        for (int i = 1; i <= 4; i++) {
            int octet = Integer.parseInt(matcher.group(i));
            if (octet > 255) {
                throw new IllegalArgumentException("Could not parse [" + cidrNotation + "]");
            }
            value = (value << 8) | octet;
        }
        maskBits = matcher.group(5) == null ? 32 : Integer.parseInt(matcher.group(5));
        if (maskBits > 32) {
            throw new IllegalArgumentException("Could not parse [" + cidrNotation + "]");
        }
        address = maskBits == 0 ? 0 : value & (-1 << (32 - maskBits));
    }

    /**
     * The addresses of the subnet as dotted prefixes of whole octets, in order: "10.1.0.0/16"
     * gives "10.1", "10.1.0.0/23" gives "10.1.0" and "10.1.1", "127.0.0.1/32" gives itself.
     */
    public Set<String> getIPPrefixs() {
        int octets = (maskBits + 7) / 8;
        int count = 1 << (octets * 8 - maskBits);
        Set<String> prefixes = new LinkedHashSet<String>();
        for (int i = 0; i < count; i++) {
            int value = address + (i << (32 - octets * 8));
            StringBuilder prefix = new StringBuilder();
            for (int j = 0; j < octets; j++) {
                prefix.append(j == 0 ? "" : ".").append((value >>> (24 - 8 * j)) & 0xFF);
            }
            prefixes.add(prefix.toString());
        }
        return prefixes;
    }
}
