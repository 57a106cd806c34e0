/*
 * String helpers for XML entity unescaping, picking one field from a comma-separated string,
 * checking for empty text, and currency formatting that swaps a known ISO code for its symbol.
 */
package com.torvalor.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtil {
	private static Map<String, String> buildBuiltinXMLEntityMap() {
		// Holds the five predefined XML entity names; unescapeXML builds it only when it first
		// meets a named reference.
		Map<String, String> entities = new HashMap<String, String>(10);
		entities.put("lt", "<");
		entities.put("gt", ">");
		entities.put("amp", "&");
		entities.put("apos", "'");
		entities.put("quot", "\"");
		return entities;
	}
	
	/**
	 * Replaces &name; and &#n; references. Numbers are decimal only and cast to char, so "&#65;"
	 * gives "A" and "&#x41;" throws NumberFormatException. Unknown names are kept as they are.
	 */
	public static String unescapeXML(final String str) {
		Pattern p = Pattern.compile("&(#?)([^;]+);");
	
		StringBuffer sb = new StringBuffer(str.length());
	
		Matcher m = p.matcher(str);
		Map<String, String> entities = null;
		while (m.find()) {
			String entity = m.group(2);
			// Group 1 is "#" for numeric references and an empty string otherwise, never null,
			// because the optional mark sits inside the group.
			String val = m.group(1);
			String repl;
			if (val != null && val.length() > 0) {
				int chInt = Integer.parseInt((entity));
				char ch = (char) chInt;
				repl = Character.toString(ch);
			} else {
				if (entities == null) {
					entities = buildBuiltinXMLEntityMap();
				}
				repl = entities.get(entity);
				if (repl == null) {
					repl = "&" + entity + ";";
				}
			}
			// quoteReplacement keeps a '$' or '\' in the decoded text from being read as a group
			// reference, e.g. "&#36;" must yield a literal '$'.
			m.appendReplacement(sb, Matcher.quoteReplacement(repl));
		}
		m.appendTail(sb);
	
		return sb.toString();
	}
	
	public static String getCsv(String str, int pos) {
		// "a,b,c" with pos 1 gives "b" and pos 3 gives null; split drops trailing empty fields, so
		// "a,b," has no field at pos 2.
		if(str == null || pos < 0) return null;
		String [] strs = str.split(",");
		if(pos < strs.length) return strs[pos];
		return null;
	}
	
	public static boolean isEmpty(String str){
		return (str == null || str.length() == 0);
	}
	
	private static Map<String, String> getAvailableCurrencies() {
		Locale[] locales = Locale.getAvailableLocales();
		// Keyed by display country in sorted order. Locales whose country has no currency make
		// Currency.getInstance throw and are skipped, and a later locale for the same country
		// overwrites an earlier one.
		Map<String, String> map = new TreeMap<String, String>();
		for (Locale l : locales) {
			try {
				map.put(l.getDisplayCountry(), Currency.getInstance(l)
						.getCurrencyCode());
			} catch (Exception exc) {
				// Locale not found
			}
		}
		return map;
	}
	
    public static String getCurrencyFormat(String currencyCode, double amount) {
    	NumberFormat formatter = NumberFormat .getCurrencyInstance();
    	String monetaryPrefix = currencyCode;
    	try {
    		Map<String, String> map = getAvailableCurrencies();
    		Iterator<String> itr = map.keySet().iterator();  
    		while (itr.hasNext()) {  
    			// If any locale's currency equals currencyCode, the prefix becomes that currency's
    			// symbol for the default locale; otherwise the code itself is shown. Either way a
    			// space is appended, giving e.g. "USD " or "$ ".
    			if(currencyCode.equals(map.get(itr.next()))) {
    				monetaryPrefix = Currency.getInstance(currencyCode).getSymbol();
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		monetaryPrefix+=" ";
		
    	// The number keeps the default locale's grouping, decimals and pattern; only the currency
    	// symbol is replaced.
    	DecimalFormatSymbols dfs = ((DecimalFormat)formatter).getDecimalFormatSymbols();
    	dfs.setCurrencySymbol(monetaryPrefix);
    	((DecimalFormat)formatter).setDecimalFormatSymbols(dfs);
    	return formatter.format(amount);
    }
}
