/*
 * Turns text into display strings. getTimeElapsed renders a duration in seconds as its largest
 * nonzero unit, with labels from string resources. The three Prepare methods rewrite message text
 * into HTML markup with decreasing amounts of work: all of them strip <u> and <p> wrappers and
 * literal "\n" sequences. PrepareHTML also links #tags and @names and turns {{n}} into <img
 * src="smileN"/>, whose number part ImageGetter reads; PrepareHTMLforEditText keeps the smiles and
 * bold but adds no links.
 */
package tools;

import android.content.Context;

import photofram.es.core.R;

public class FormatTool
{
	/**
	 * Uses fixed unit lengths: year 365 days, month 30 days, week 7 days. For example, 90061 gives
	 * day 1 with a remainder of 3661, which splits into hour 1, min 1 and sec 1. Only "1 " plus
	 * the day label is returned; smaller units are dropped without rounding, and 0 gives "0 " plus
	 * the sec label.
	 */
	public static String getTimeElapsed(Context contex, long timespan)
	{
		int year = (int) (timespan / 31536000);
		int month = (int) ((timespan - (year * 31536000)) / 2592000);
		int week =  (int) ((timespan - (year * 31536000) - (month * 2592000))/ 604800);
		int day = (int) ((timespan - (year * 31536000) - (month * 2592000) - (week * 604800))/ 86400);
		int hour = (int) ((timespan - (year * 31536000) - (month * 2592000) - (week * 604800) - (day * 86400)) / 3600);
		int min = (int) ((timespan - (year * 31536000) - (month * 2592000) - (week * 604800) - (day * 86400) - (hour * 3600)) / 60);
		int sec = (int) (timespan - (year * 31536000) - (month * 2592000) - (week * 604800) - (day * 86400) - (hour * 3600) - (min * 60));
		
		return (year != 0) ? 
	    		String.valueOf(year) + " " + contex.getString(R.string.year) : (month != 0) ?
	    		String.valueOf(month) + " " + contex.getString(R.string.month) : (week != 0) ?
	    		String.valueOf(week) + " " + contex.getString(R.string.week) : (day != 0) ?
	    		String.valueOf(day) + " " + contex.getString(R.string.day) : (hour != 0) ?
	    		String.valueOf(hour) + " " + contex.getString(R.string.hour) : (min != 0) ?
	    		String.valueOf(min) + " " + contex.getString(R.string.min) : (sec != 0) ?
	    		String.valueOf(sec) + " " + contex.getString(R.string.sec) : "0 " + contex.getString(R.string.sec);
	}	

	public static String PrepareHTML(String text)
	{
		String retText = text;
		// The match is greedy, so it runs from the first <u> to the last </u> and removes only
		// that outer pair; any inner tags stay.
		retText = retText.replaceAll("\\<u\\>([\\S\\s]+)\\</u\\>", "$1");
		retText = retText.replaceAll("\\<p\\>([\\S\\s]+)\\</p\\>", "$1");
		// A tag needs start of text or whitespace before '#' and at least one letter, '_' or '-',
		// so "#123" is not linked. $0 keeps the leading space and the '#' inside the link text,
		// e.g. " #sun" links to com.photon.search:sun#1; @names use the suffix #0 instead.
		retText = retText.replaceAll("(^|\\s)#(\\w*[a-zA-Z_-]+\\w*)", "<b><font color=\"#0088bb\"><a href=\"com.photon.search:$2#1\">$0</a></font></b>");
		retText = retText.replaceAll("(^|\\s)@(\\w*[a-zA-Z_-]+\\w*)", "<b><font color=\"#33ff11\"><a href=\"com.photon.search:$2#0\">$0</a></font></b>");
		retText = retText.replaceAll("\\{\\{([0-9]+)\\}\\}", "<img src=\"smile$1\"/>");
		// The pattern is a backslash followed by 'n' in the text, not a newline character.
		retText = retText.replaceAll("\\\\n", "");
		// Greedy as well: "*a* and *b*" becomes "<b>a* and *b</b>".
		retText = retText.replaceAll("\\*([\\S\\s]+)\\*", "<b>$1</b>");

		return retText;
	}
	
	/**
	 * Same steps as PrepareHTML, except that # and @ are not turned into links.
	 */
	public static String PrepareHTMLforEditText(String text)
	{
		String retText = text;
		retText = retText.replaceAll("\\<u\\>([\\S\\s]+)\\</u\\>", "$1");
		retText = retText.replaceAll("\\<p\\>([\\S\\s]+)\\</p\\>", "$1");
		retText = retText.replaceAll("\\{\\{([0-9]+)\\}\\}", "<img src=\"smile$1\"/>");
		retText = retText.replaceAll("\\\\n", "");
		retText = retText.replaceAll("\\*([\\S\\s]+)\\*", "<b>$1</b>");

		return retText;
	}
	
	/**
	 * Does only the wrapper and literal "\n" removal, with no bold, smiles or links.
	 */
	public static String PrepareClearHTML(String text)
	{
		String retText = text;
		retText = retText.replaceAll("\\<u\\>([\\S\\s]+)\\</u\\>", "$1");
		retText = retText.replaceAll("\\<p\\>([\\S\\s]+)\\</p\\>", "$1");
		retText = retText.replaceAll("\\\\n", "");

		return retText;
	}	
}
