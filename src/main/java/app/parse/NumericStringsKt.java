package app.parse;

import kotlin.jvm.internal.Intrinsics;

public abstract class NumericStringsKt {
    // Checks whether the string has a format that Double.parseDouble accepts (decimal, hex, NaN, Infinity).
    public static final boolean isValidNumber(String text) {
        // end is an inclusive index, so an empty string gives -1, both loops are skipped and the
        // method returns false.
        int end = text.length() - 1;
        int pos;
        // Skips leading characters up to and including the space, the same set String.trim
        // removes; the tail is trimmed the same way just below.
        for (pos = 0; pos <= end && text.charAt(pos) <= ' '; pos++) {
        }
        if (pos <= end) {
            for (; end > pos && text.charAt(end) <= ' '; end--) {
            }
            if (text.charAt(pos) == '+' || text.charAt(pos) == '-') {
                pos++;
            }
            // A lone sign leaves nothing to scan and fails.
            if (pos <= end) {
                boolean isHex;
                if (text.charAt(pos) == '0') {
                    int next = pos + 1;
                    if (next > end) {
                        return true;
                    }
                    // OR-ing with 0x20 lowercases an ASCII letter, so both x and X open a hex
                    // literal.
                    if ((text.charAt(next) | 0x20) == 'x') {
                        pos += 2;
                        int scan;
                        for (scan = pos; scan <= end; scan++) {
                            char c = text.charAt(scan);
                            // Masking the difference to 16 bits makes characters below the range
                            // wrap to large values, so one unsigned compare tests a range: '5'-'0'
                            // is 5 and passes, while '/'-'0' becomes 65535 and fails. The loop
                            // stops at the first character that is neither a digit nor a letter a
                            // to f in either case.
                            if (((c - '0') & 0xffff) >= 10 && (((c | 0x20) - 'a') & 0xffff) >= 6) {
                                break;
                            }
                        }
                        boolean hasIntegerDigits = pos != scan;
                        if (scan <= end) {
                            boolean hasFractionDigits;
                            if (text.charAt(scan) == '.') {
                                scan++;
                                int fractionEnd;
                                for (fractionEnd = scan; fractionEnd <= end; fractionEnd++) {
                                    char c = text.charAt(fractionEnd);
                                    if (((c - '0') & 0xffff) >= 10 && (((c | 0x20) - 'a') & 0xffff) >= 6) {
                                        break;
                                    }
                                }
                                hasFractionDigits = scan != fractionEnd;
                                scan = fractionEnd;
                            } else {
                                hasFractionDigits = false;
                            }
                            // The hex mantissa needs a digit on at least one side of the point, so
                            // "0x." fails.
                            if (hasIntegerDigits || hasFractionDigits) {
                                pos = scan;
                            } else {
                                pos = -1;
                            }
                        } else {
                            pos = -1;
                        }
                        // Ending right after the hex mantissa fails, because a hex literal must
                        // carry a p exponent.
                        if (pos == -1 || pos > end) {
                            return false;
                        }
                        isHex = true;
                    } else {
                        isHex = false;
                    }
                } else {
                    isHex = false;
                }
                if (!isHex) {
                    int scan;
                    for (scan = pos; scan <= end && ((text.charAt(scan) - '0') & 0xffff) < 10; scan++) {
                    }
                    boolean hasIntegerDigits = pos != scan;
                    // Text that ends in integer digits pushes pos past end and is accepted just
                    // below.
                    if (scan > end) {
                        pos = scan;
                    } else {
                        boolean hasFractionDigits;
                        if (text.charAt(scan) == '.') {
                            scan++;
                            for (pos = scan; pos <= end && ((text.charAt(pos) - '0') & 0xffff) < 10; pos++) {
                            }
                            hasFractionDigits = scan != pos;
                        } else {
                            pos = scan;
                            hasFractionDigits = false;
                        }
                        // With no digits at all, only the exact, case-sensitive words NaN or
                        // Infinity pass, chosen by how many characters remain: three when end is
                        // pos + 2, eight when it is pos + 7.
                        if (!hasIntegerDigits && !hasFractionDigits) {
                            String special;
                            if (end == pos + 2) {
                                special = "NaN";
                            } else if (end == pos + 7) {
                                special = "Infinity";
                            } else {
                                special = null;
                            }
                            if (special == null || kotlin.text.StringsKt.indexOf(text, special, pos, false) != pos) {
                                pos = -1;
                            } else {
                                pos = end + 1;
                            }
                        }
                    }
                    if (pos == -1) {
                        return false;
                    }
                    if (pos > end) {
                        return true;
                    }
                }
                int next = pos + 1;
                int marker = text.charAt(pos) | 0x20;
                if (marker != (isHex ? 'p' : 'e')) {
                    // Without an exponent, the only allowed tail is a single f or d as the last
                    // character, and never after a hex mantissa: "2.5f" passes, "2.5fx" fails.
                    if (isHex || marker != 'f' && marker != 'd' || next <= end) {
                        return false;
                    }
                } else {
                    if (next > end) {
                        return false;
                    }
                    // An exponent sign must be followed by at least one more character.
                    if (text.charAt(next) == '+' || text.charAt(next) == '-') {
                        next = pos + 2;
                        if (next > end) {
                            return false;
                        }
                    }
                    for (; next <= end && ((text.charAt(next) - '0') & 0xffff) < 10; next++) {
                    }
                    // After the exponent digits at most one character may remain, and it must be f
                    // or d: "1e10d" passes.
                    if (next <= end) {
                        if (next != end) {
                            return false;
                        }
                        int suffix = text.charAt(next) | 0x20;
                        if (suffix != 'f' && suffix != 'd') {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    public static Double toDoubleOrNull(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        try {
            // The pre-check rejects most bad input without an exception; the catch still turns any
            // rejection by parseDouble into null.
            if (isValidNumber(text)) {
                return Double.valueOf(Double.parseDouble(text));
            }
            return null;
        } catch (NumberFormatException unused) {
            return null;
        }
    }
}
