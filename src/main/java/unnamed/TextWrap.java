/*
 * Splits text into display lines: split cuts at a separator, and wrap breaks text by font width,
 * giving the first line max_w pixels and each later line max_w_inc. wrap handles newline-separated
 * text line by line and passes any line too wide for its width to wrapInto, which estimates a
 * break from the average character width and then adjusts it. Lines collected into a list are
 * trimmed and empty ones are dropped.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextWrap {
    /**
     * With no separator the input comes back unchanged and untrimmed; otherwise parts are trimmed
     * and empty ones dropped, so "a, b,,c" split on ',' gives "a", "b", "c".
     */
    public final static String[] split(String s, char separator) {
        char[] chars = s.toCharArray();
        int start = 0;
        StringList strings = null;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == separator) {
                if (strings == null) {
                    strings = new StringList();
                }
                String part = new String(chars, start, i - start).trim();
                addTrimmed(part, strings);
                start = i + 1;
            }
        }

        if (strings == null) {
            return new String[] { s };
        }

        String rest = new String(chars, start, chars.length - start);
        addTrimmed(rest, strings);
        return (String[]) strings.toArray(new String[strings.size]);
    }

    public final static String[] wrap(String s, Font font, int max_w,
            int max_w_inc) {
        boolean needs_splitting = false;
        // Non-positive widths turn wrapping off and return the text as one line.
        if (max_w <= 0 || max_w_inc <= 0)
            return new String[] { s };
        if (s.indexOf('\n') != -1)
            needs_splitting = true;
        int string_w = font.stringWidth(s);
        // Text that fits on the first line only needs its newline breaks applied.
        if (string_w <= max_w) {
            if (needs_splitting)
                return split(s, '\n');
            return new String[] { s };
        }
        StringList results = new StringList();
        if (!needs_splitting) {
            wrapInto(s, font, string_w, max_w, max_w_inc, results);
        } else {
            char[] chars = s.toCharArray();
            int lineStart = 0;
            for (int i = 0; i < chars.length; i++) {
                // The last character also closes the final line, which is then taken in full.
                if (chars[i] == '\n' || i == chars.length - 1) {
                    String line = null;
                    if (i == chars.length - 1)
                        line = new String(chars, lineStart, (i + 1) - lineStart);
                    else
                        line = new String(chars, lineStart, i - lineStart);
                    int line_w = font.stringWidth(line);
                    if (line_w <= max_w) {
                        addTrimmed(line, results);
                    } else {
                        wrapInto(line, font, line_w, max_w, max_w_inc,
                                results);
                    }
                    lineStart = i + 1;
                    // After the first line, each line may use the continuation width.
                    max_w = max_w_inc;
                }
            }
        }
        return (String[]) results.toArray(new String[results.size]);
    }

    public final static void wrapInto(String s, Font font, int string_w,
            int max_w, int max_w_inc, StringList results) {
        char[] chars = s.toCharArray();
        // Average character width is scaled by 100 to keep integer precision: 300 pixels over 60
        // characters gives 500, so a 100-pixel line is first guessed at 100*100/500 = 20
        // characters.
        int avg_w = string_w * 100 / chars.length;
        int last_end = 0;
        do {
            // Estimate the line end from the average character width, then back off
            int p = max_w * 100 / avg_w;
            int end = last_end + p;
            if (end >= chars.length) {
                String line = new String(chars, last_end, chars.length
                        - last_end);
                addTrimmed(line, results);
                return;
            }
            // Shrinks the guess one character at a time until the slice fits the current width.
            do {
                int line_w = font.charsWidth(chars, last_end, end - last_end);
                if (line_w <= max_w)
                    break;
                end--;
                if (end < last_end) {
                    if (max_w == max_w_inc)
                        throw new IllegalArgumentException();
                    max_w = max_w_inc;
                    break;
                }
            } while (true);
            if (end < last_end)
                continue;
            int fit_len = end - last_end;
            // Backs up to the nearest space, starting with the character just past the fitted
            // slice, so words are not cut. With no space on the line it first retries at the wider
            // continuation width, and only when that is no wider does it cut mid-word at the
            // fitted length.
            do {
                if (chars[end] == ' ')
                    break;
                end--;
                if (end < last_end) {
                    if (max_w_inc > max_w)
                        max_w = max_w_inc;
                    else
                        end = fit_len + last_end;
                    break;
                }
            } while (true);
            if (end < last_end)
                continue;
            String line = new String(chars, last_end, end - last_end);
            addTrimmed(line, results);
            // The space or tab at the break is skipped, so the next line does not start with it.
            if (chars[end] == ' ' || chars[end] == '\t')
                end++;
            last_end = end;
            max_w = max_w_inc;
        } while (true);
    }

    private static void addTrimmed(String s, StringList results) {
        String trimmed = s.trim();
        if (trimmed.length() > 0)
            results.add(trimmed);
    }

}
