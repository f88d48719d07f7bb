/*
 * Holds one calendar event parsed from string fields: its dates, its tour flags and a sort order
 * derived from its logos. The constructor stores the codes before calling setType, because setType
 * reads them to set the ATP and WTA flags. It also needs the Context, since calculateOrder and
 * getTimePeriod look up constants through the application. Entries sort by start date, then by
 * that order (highest first), then by name.
 */
package zendalix.live.classes;

import android.content.Context;

import zendalix.live.PTLApplication;

import java.util.GregorianCalendar;

public class CalendarEntry implements Comparable<CalendarEntry>
{
	private String  year;
	private String  type;
	private String  name;
	private String  startDateStr;
	private String  endDateStr;
	
	private int startYear;
	private int startMonth;
	private int startDay;  
	private int endYear;
	private int endMonth;
	private int endDay;
	
	private GregorianCalendar startDate;   
	private GregorianCalendar endDate;
	
	private String  atpLogo;
	private String  wtaLogo;
	private String  order;
	
	private String atpCode;
	private String wtaCode;
	private String liveScoringCode;
	private boolean isAtp = false;
	private boolean isWta = false;
	private boolean isChallenger = false;
	
	/**
	 * Used only to reach the application's constants, for the order lookup and month names.
	 */
	private Context context;
	
	public CalendarEntry(Context context, String year, String type, String name, String startDate, 
						 String endDate, String atpLogo, String wtaLogo, String atpCode, String wtaCode, String liveScoringCode)
	{
		this.context = context;
		this.year  = year;       
		this.name  = name;		  
		this.atpLogo = atpLogo;
		this.wtaLogo = wtaLogo;
		this.atpCode = atpCode;
		this.wtaCode = wtaCode;
		this.liveScoringCode = liveScoringCode;
        
		
		// Dates are parsed first; a bad date leaves its fields at 0 and its calendar null instead
		// of failing construction.
		setStartDate(startDate);		
		setEndDate(endDate);		        

		// Must run after atpCode and wtaCode are assigned, since it sets isAtp and isWta from
		// them.
		setType(type);
		
		calculateOrder(atpLogo,wtaLogo); 		
	}    
	
	public String getYear()
	{
		return year;
	}
	
	public String getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public String getStartDateString()
	{
		return startDateStr;
	}
	
	public GregorianCalendar getStartDate()
	{
		return startDate;
	}

	public int getStartYear()
	{
		return startYear;
	}

	public int getStartMonth()
	{
		return startMonth;
	}

	
	public int getStartDay()
	{
		return startDay;
	}

	public String getEndDateString()
	{
		return endDateStr;
	}
	
	public int getEndYear()
	{
		return endYear;
	}

	public int getEndMonth()
	{
		return endMonth;
	}

	
	public int getEndDay()
	{
		return endDay;
	}

	public GregorianCalendar getEndDate()
	{
		return endDate;
	}
	
	public String getAtpLogo()
	{
		return atpLogo;
	}
	
	public String getWtaLogo()
	{
		return wtaLogo;
	}
	
	public String getOrder()
	{
		return order;
	}
	
	public String getAtpCode()
	{
		return atpCode;
	}

	public String getWtaCode()
	{
		return wtaCode;
	}
	
	public String getLiveScoringCode()
	{
		return liveScoringCode;
	}
	public boolean isAtp()
	{
		return isAtp;
	}

	public boolean isWta()
	{
		return isWta;
	}

	public boolean isChallenger()
	{
		return isChallenger;
	}

	/**
	 * True if any requested kind matches one of the entry's flags; with all three arguments false
	 * it is always false.
	 */
	public boolean matchesType(boolean atp, boolean wta, boolean challenger)
	{
		if ((atp) && (isAtp))
			return true;
		
		if ((challenger) && (isChallenger))
			return true;
		
		if ((wta) && (isWta))
			return true;
		
		return false;
	}
	
	/**
	 * An entry whose start is exactly the given instant counts as started. A null start date, from
	 * an unparsable string, is never started.
	 */
	public boolean hasStarted(GregorianCalendar today)
	{
		if (startDate != null)
		{
			if (startDate.compareTo(today) <= 0)
				return true;
			else
				return false;
		}
		
		return false;
	}
	
	/**
	 * True only for the four fixed atpCode values; a null or different atpCode, including the same
	 * number with a leading zero, gives false.
	 */
	public boolean  isGrandSlam()
	{
		if (atpCode != null)
		{
			if ((atpCode.equals("520")) || (atpCode.equals("540")) || (atpCode.equals("560")) || (atpCode.equals("580")))
				return true;
		}
		
		return false;
	}
	
	public boolean  isAtpWtfLondon()
	{
		if (atpCode != null)
		{
			if (atpCode.equals("605") || atpCode.equals("1"))
				return true;
		}
		
		return false;
	}
	
	public boolean isAtpCup()
	{
		if (atpCode != null)
		{
			if (atpCode.equals("8888"))
				return true;
		}
		
		return false;
	}
	
	public void setYear(String year)
	{
		this.year = year;
	}
	
	/**
	 * Clears all three flags first. "CH" (any case) marks a challenger only; "Tour" sets isAtp and
	 * isWta for each non-empty code; any other type leaves all flags false. A null type throws.
	 */
	public void setType(String type)
	{
		this.type = type;
		this.isAtp = false;
		this.isWta = false;
		this.isChallenger = false;
		
		if (type.equalsIgnoreCase("CH"))
			isChallenger = true;
		else if (type.equalsIgnoreCase("Tour"))
		{
			if ((atpCode != null) && (atpCode.length() > 0))
				isAtp = true;

			if ((wtaCode != null) && (wtaCode.length() > 0))
				isWta = true;
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Expects "year-month-day" with a 1-based month. "2020-03-15" gives startMonth 3 but calendar
	 * month 2, since GregorianCalendar months start at 0. A null string, fewer than three parts or
	 * a non-number resets all parts to 0 and the date to null.
	 */
	public void setStartDate(String startDate)
	{
		this.startDateStr = startDate;
		
		try
		{
			String[] parts = startDate.split("-");
			startYear = Integer.parseInt(parts[0]);
			startMonth = Integer.parseInt(parts[1]);
			startDay = Integer.parseInt(parts[2]);
			
			this.startDate = new GregorianCalendar(startYear,startMonth - 1,startDay);
		}
		catch (Exception ex)
		{
			startYear = 0;
			startMonth = 0;
			startDay = 0;
			
			this.startDate = null;
		}
	}
	
	public void setEndDate(String endDate)
	{
		this.endDateStr = endDate;
		
		try
		{
			String[] parts = endDate.split("-");
			endYear = Integer.parseInt(parts[0]);
			endMonth = Integer.parseInt(parts[1]);
			endDay = Integer.parseInt(parts[2]);
			
			this.endDate = new GregorianCalendar(endYear,endMonth - 1,endDay);
		}
		catch (Exception ex)
		{
			this.endDate = null;
			
			endYear = 0;
			endMonth = 0;
			endDay = 0;
		}
	}
	
	/**
	 * Returns "" unless both days and both months are positive, which rules out any date that
	 * failed to parse; otherwise "15 <month> - 22 <month>".
	 */
	public String getTimePeriod()
	{
		if ((startDay > 0) && (startMonth > 0) && (endDay > 0) && (endMonth > 0))
		{
			return String.format("%d %s - %d %s", startDay, PTLApplication.getPTLApplication(context.getApplicationContext()).constants.getMonthName(startMonth), endDay, PTLApplication.getPTLApplication(context.getApplicationContext()).constants.getMonthName(endMonth));
		}
		else
			return "";
	}
	
	public void setAtpLogo(String atpLogo)
	{
		this.atpLogo = atpLogo;
	}

	public void setWtaLogo(String wtaLogo)
	{
		this.wtaLogo = wtaLogo;
	}

	/**
	 * Can only set isAtp to true here; only setType clears it. Throws if type is null.
	 */
	public void setAtpCode(String atpCode)
	{
		this.atpCode = atpCode;
		if (type.equalsIgnoreCase("Tour"))
		{
			if ((atpCode != null) && (atpCode.length() > 0))
				isAtp = true;
		}
	}

	public void setWtaCode(String wtaCode)
	{
		this.wtaCode = wtaCode;
		if (type.equalsIgnoreCase("Tour"))
		{
			if ((wtaCode != null) && (wtaCode.length() > 0))
				isWta = true;
		}
	}

	public void setLiveScoringCode(String liveScoringCode)
	{
		this.liveScoringCode = liveScoringCode;
	}

	
	/**
	 * The two orders are compared as strings, and on a tie the ATP order is kept.
	 */
	public void calculateOrder(String atpLogo, String wtaLogo)
	{
    	String atpOrder;
    	String wtaOrder;
		
		// the higher order of the ATP and WTA logos wins
		atpOrder = PTLApplication.getPTLApplication(context.getApplicationContext()).constants.getEventOrderForLogoId(atpLogo);
		wtaOrder = PTLApplication.getPTLApplication(context.getApplicationContext()).constants.getEventOrderForLogoId(wtaLogo);

		if (atpOrder.compareTo(wtaOrder) >= 0)
			this.order = atpOrder;
		else			
		    this.order = wtaOrder;
	}
	
	/**
	 * Start date ascending first. Equal dates sort by order descending (the sign is flipped), then
	 * by name ignoring case. Reads both start dates directly, so both entries need a parsed start
	 * date.
	 */
	@Override
	public int compareTo(CalendarEntry entry) 
	{
	    int compareStartDate = startDate.compareTo(entry.getStartDate());
	    
	    if (compareStartDate != 0)
	    	return compareStartDate;
	    else	    
	    {
	    	int compare = order.compareTo(entry.getOrder()) * (-1);
	    	
	    	if (compare == 0)
		    	return name.compareToIgnoreCase(entry.getName());	    	
	    	else
		    	return compare;
	    }
	}
}
