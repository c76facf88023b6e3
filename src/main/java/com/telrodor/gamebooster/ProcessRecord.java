/*
 * Mutable record for a process entry that holds counters, seen times, flags and text, each with
 * plain accessors. A new record starts enabled and pinned, not flagged, with zero counts and times
 * and empty strings. Only incrementBoostCount and bumpTimestamp change values in any way other
 * than a plain set.
 */
package com.telrodor.gamebooster;

public class ProcessRecord
{
	private int boostCount = 0;
	private boolean enabled = true;
	private boolean flagged = false;
	private long firstSeen = 0;
	private boolean isPinned = true;
	private String label = "";
	private long lastSeen = 0;
	private int processCount = 0;
	private String title = "";
	private long timestamp = 0;

	public ProcessRecord()
	{
	}

	/**
	 * Adds one to the timestamp as a counter; it never reads the clock.
	 */
	public void bumpTimestamp()
	{
		this.timestamp += 1;
	}

	public int getBoostCount()
	{
		return this.boostCount;
	}

	public long getFirstSeen()
	{
		return this.firstSeen;
	}

	public String getLabel()
	{
		return this.label;
	}

	public long getLastSeen()
	{
		return this.lastSeen;
	}

	public int getProcessCount()
	{
		return this.processCount;
	}

	public String getTitle()
	{
		return this.title;
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}

	/**
	 * Only BOOST counts: it raises boostCount and returns the new total, so a count of 2 becomes 3
	 * and 3 is returned. Any other mode leaves the count alone and returns 0, and a null mode
	 * throws at the switch.
	 */
	public int incrementBoostCount(BoostMode mode)
	{
		switch (mode)
		{
			case BOOST:
				this.boostCount += 1;
				return this.boostCount;
			default:
				return 0;
		}
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public boolean isFlagged()
	{
		return this.flagged;
	}

	public boolean isPinned()
	{
		return this.isPinned;
	}

	public void setBoostCount(int boostCount)
	{
		this.boostCount = boostCount;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setFirstSeen(long firstSeen)
	{
		this.firstSeen = firstSeen;
	}

	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setLastSeen(long lastSeen)
	{
		this.lastSeen = lastSeen;
	}

	public void setPinned(boolean pinned)
	{
		this.isPinned = pinned;
	}

	public void setProcessCount(int processCount)
	{
		this.processCount = processCount;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
