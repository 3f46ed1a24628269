/*
 * Number helpers: list joining, lenient numeric parsing, duration parsing, list max/min and
 * absolute difference. The int parsers go through the long parsers, so the whitespace stripping in
 * parseLong(String) also applies to parseInt(String), isNumeric and parseTime.
 */
package com.briravex.utilities;

import java.util.List;

public class NumberUtilities{
	/**
	 * The separator before the final value is last_format, every other one is format; for example
	 * [1,2,3] with ", " and " and " gives "1, 2 and 3". An empty list gives "".
	 */
	public static String join(List<Integer> values, String format, String last_format){
		String aux_1 = "", aux_2 = "";
		for (int i = 0; i < values.size(); i++){
			aux_1 = aux_1 + aux_2 + values.get(i);
			// Set after appending index size-2, so it separates the last two values.
			if (i == values.size()-2) aux_2= last_format;
			else aux_2 = format;
		}
		return aux_1;
	}

	public static String join(List<Integer> values, String format){
		return join(values, format, format);
	}

	public static boolean isNumeric(String value){
		// Null or unparsable input yields false, since every exception is swallowed.
		boolean result = false;
		try{ parseLong(value); result = true; }
		catch(Exception exception){}
		return result;
	}

	public static long parseLong(String value, int radix){ return Long.parseLong(value, radix); }
	/**
	 * Whitespace anywhere is removed first, so " 1 2" parses as 12.
	 */
	public static long parseLong(String value){ return Long.parseLong(value.replaceAll("[\\s\\t]", "")); }
	public static int parseInt(String value, int radix){ return (int)parseLong(value, radix); }
	/**
	 * Values outside int range wrap silently through the cast instead of throwing.
	 */
	public static int parseInt(String value){ return (int)parseLong(value); }
	public static float parseFloat(String value){ return Float.parseFloat(value); }

	/**
	 * Returns milliseconds; "2 days, 03:04:05" gives 2*86400000 + 3*3600000 + 4*60000 + 5*1000.
	 */
	public static long parseTime(String time){
		long result = 0, step = 1000;
		String[] fields = time.split(":");
		int aux = fields[0].indexOf(" days, ");
		if (aux != -1){
			result += (86400L * 1000) * parseInt(fields[0].substring(0, aux));
			fields[0] = fields[0].substring(aux+" days, ".length());
		}
		// Walks right to left, so the last field is seconds and each earlier field is worth 60
		// times more.
		for (int i = fields.length-1; i >= 0; i--){
			result += (parseInt(fields[i])*step);
			step *= 60;
		}
		return result;
	}

	public static int max(List<Integer> values, int def){
		// Null or empty lists return def unchanged.
		if ((values != null) && !values.isEmpty()){
			def = values.get(0);
			for (int i = 1; i < values.size(); i++) def = Math.max(def, values.get(i));
		}
		return def;
	}

	public static long max(List<Long> values, long def){
		if ((values != null) && !values.isEmpty()){
			def = values.get(0);
			for (int i = 1; i < values.size(); i++) def = Math.max(def, values.get(i));
		}
		return def;
	}

	public static int min(List<Integer> values, int def){
		if ((values != null) && !values.isEmpty()){
			def = values.get(0);
			for (int i = 1; i < values.size(); i++) def = Math.min(def, values.get(i));
		}
		return def;
	}

	public static long min(List<Long> values, long def){
		if ((values != null) && !values.isEmpty()){
			def = values.get(0);
			for (int i = 1; i < values.size(); i++) def = Math.min(def, values.get(i));
		}
		return def;
	}

	public static long distance(long a, long b){ return ((a>b)?(a-b):(b-a)); }
}
