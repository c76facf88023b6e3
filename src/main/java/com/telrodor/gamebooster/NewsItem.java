/*
 * A mutable bean with no logic: MainAppService fills a new one from a feed entry and saves it, and
 * code that reads the newsfeeds table back sets the id and status on it. Strings start empty and
 * imageBytes starts null. The getters return the fields as stored, and getImageBytes hands out the
 * array itself, so changing that array changes the item.
 */
package com.telrodor.gamebooster;

/**
 * One row of the newsfeeds table: a campaign as the feed server sent it, its image as PNG bytes
 * and how far it got (status, with the time of that change in timestamp).
 */
public class NewsItem
{
	/**
	 * The autoincrement row id. Only items read from the database carry it, and updates and
	 * deletes address their row by it.
	 */
	private int id = 0;
	/**
	 * The campaign's identifier from the server; the service stores each one only once.
	 */
	private String nid = "";
	private String title = "";
	/**
	 * Read from the feed's nidValue field; 0 when the answer lacks it.
	 */
	private int nidValue = 0;
	private String text = "";
	private String buttonText = "";
	/**
	 * Button text colour and button colour as ARGB ints.
	 */
	private int colorFg = 0;
	private int colorBg = 0;
	/**
	 * The url and imageUrl are kept as sent; nothing here checks their form.
	 */
	private String url = "";
	private String imageUrl = "";
	/**
	 * Stays null unless MainAppService loaded an image; an item with an empty imageUrl never gets
	 * bytes.
	 */
	private byte[] imageBytes = null;
	/**
	 * Kept as the server's text; nothing here parses it.
	 */
	private String endDate = "";
	/**
	 * Milliseconds since the epoch; MainAppService sets it when it downloads the item.
	 */
	private long timestamp = 0;
	/**
	 * Never null, because the database stores its ordinal.
	 */
	private NewsStatus status = NewsStatus.DOWNLOADED;

	/**
	 * Lets code build an empty item and fill it through the setters, as MainAppService does.
	 */
	public NewsItem()
	{
	}

	public String getButtonText()
	{
		return this.buttonText;
	}

	public int getColorBg()
	{
		return this.colorBg;
	}

	public int getColorFg()
	{
		return this.colorFg;
	}

	public String getEndDate()
	{
		return this.endDate;
	}

	public int getId()
	{
		return this.id;
	}

	public byte[] getImageBytes()
	{
		return this.imageBytes;
	}

	public String getImageUrl()
	{
		return this.imageUrl;
	}

	public String getNid()
	{
		return this.nid;
	}

	public int getNidValue()
	{
		return this.nidValue;
	}

	public NewsStatus getStatus()
	{
		return this.status;
	}

	public String getText()
	{
		return this.text;
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}

	public String getTitle()
	{
		return this.title;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setButtonText(String buttonText)
	{
		this.buttonText = buttonText;
	}

	public void setColorBg(int colorBg)
	{
		this.colorBg = colorBg;
	}

	public void setColorFg(int colorFg)
	{
		this.colorFg = colorFg;
	}

	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setImageBytes(byte[] imageBytes)
	{
		this.imageBytes = imageBytes;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setNid(String nid)
	{
		this.nid = nid;
	}

	public void setNidValue(int nidValue)
	{
		this.nidValue = nidValue;
	}

	public void setStatus(NewsStatus status)
	{
		this.status = status;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
