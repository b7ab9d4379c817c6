/*
 * Holds the texts, id and section flag of one row in a sectioned list; CreateSection makes a
 * header with empty second text and id -1, CreateItem a normal row.
 */
package Adapters;

public class SectionedListItem {

	public String mainText = "";
	public String secondText = "";
	public int id = -1;
	/**
	 * No constructor sets position, so it stays 0 until a caller assigns it.
	 */
	public int position = 0;
	public boolean isSection = false;
	public SectionedListItem(String fiText, String secText, int _id_, boolean section)
	{
		mainText = fiText;
		secondText = secText;
		id = _id_;		
		isSection = section;
	}
	public static SectionedListItem CreateItem(String fiText, String secText, int _id_)
	{
		return new SectionedListItem(fiText,secText,_id_, false);
	}
	public static SectionedListItem CreateSection(String text)
	{
		return new SectionedListItem(text,"", -1, true);
	}
}
