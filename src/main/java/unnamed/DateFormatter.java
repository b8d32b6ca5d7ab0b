/*
 * Turns a Calendar date into a zero-padded yyyy-MM-dd string.
 */
package unnamed;

import java.util.Calendar;

public final class DateFormatter {

    // Formats as yyyy-MM-dd.
    public final static String formatDate(Calendar calendar)
    {
        StringBuffer strbuf = new StringBuffer(10);
        // MONTH counts from 0.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        strbuf.append(year).append("-");
        // The pad test uses the 0-based month, so month 8 (September) becomes 09, while 9 becomes
        // 10 with no pad.
        if(month < 9)
            strbuf.append('0');
        month++;
        strbuf.append(month).append("-");
        if(day < 10)
            strbuf.append('0');
        strbuf.append(day);
        return strbuf.toString();
    }
}
