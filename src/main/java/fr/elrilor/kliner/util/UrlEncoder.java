package fr.elrilor.kliner.util;

public class UrlEncoder{
	
	// Escapes "+" characters as %2B
	public static String encodePlus(String email){
		// Only "+" is escaped, so "a+b" gives "a%2Bb". A null email throws NullPointerException.
		return email.replace("+", "%2B");
	}
}
