/*
 * Checks checkbefore and checkafter on DD/MM/YYYY strings. checkbefore(a, b) holds when b is not
 * later than a, and checkafter(a, b) holds when b is not earlier than a, so equal dates pass both.
 * Each group crosses a day, a month and a year boundary, so a larger day never outweighs an
 * earlier month or year.
 */
package com.pelviza.packagemanager.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The date rules that the advanced search's before/after filter rests on (DD/MM/YYYY). */
public class DateUtilsTest
{
	@Test
	public void checkbeforeComparesYearThenMonthThenDay()
	{
		assertTrue(DateUtils.checkbefore("15/06/2010", "15/06/2010"));
		assertTrue(DateUtils.checkbefore("15/06/2010", "14/06/2010"));
		assertFalse(DateUtils.checkbefore("15/06/2010", "16/06/2010"));
		// Day 01 against day 30 still counts as later, because month 06 comes after month 05.
		assertTrue(DateUtils.checkbefore("01/06/2010", "30/05/2010"));
		assertFalse(DateUtils.checkbefore("30/05/2010", "01/06/2010"));
		assertTrue(DateUtils.checkbefore("01/01/2010", "31/12/2009"));
		assertFalse(DateUtils.checkbefore("31/12/2009", "01/01/2010"));
	}

	@Test
	public void checkafterComparesYearThenMonthThenDay()
	{
		assertTrue(DateUtils.checkafter("15/06/2010", "15/06/2010"));
		assertTrue(DateUtils.checkafter("15/06/2010", "16/06/2010"));
		assertFalse(DateUtils.checkafter("15/06/2010", "14/06/2010"));
		// Day 30 in month 05 is earlier than day 01 in month 06, so checkafter holds despite the
		// larger day.
		assertTrue(DateUtils.checkafter("30/05/2010", "01/06/2010"));
		assertFalse(DateUtils.checkafter("01/06/2010", "30/05/2010"));
		assertTrue(DateUtils.checkafter("31/12/2009", "01/01/2010"));
		assertFalse(DateUtils.checkafter("01/01/2010", "31/12/2009"));
	}
}
