/*
 * Holds app-wide settings in static fields: server base path, currency rate and symbol, and a
 * two-decimal format. Instance setters and mixed static and instance getters all reach the same
 * values.
 */
package com.lorveto;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Util {

	public static String userEmail;
	public static double CurrencyValue=1.0;
	public static String currencySymbol="INR";
	public static String usdvalue,inrvalue;
	public static DecimalFormat decim;
	public static ArrayList<HashMap<String, String>> CurrencyList;
	public static String srvpath = "https://www.textile-shop.example/app/appservices/";

	public void setSrvpath(String sr){
		srvpath = sr;
	}

	public String getSrvpath(){
		// Recreates the shared DecimalFormat on each call, so decim is null until this first runs.
		decim=new DecimalFormat("0.00");
		return srvpath;
	}

	public void  setCurrencyValue(String CurrencyVal){
		// Non-numeric text throws NumberFormatException, leaving the previous rate in place.
		CurrencyValue = Double.parseDouble(CurrencyVal);
	}

	public static double getCurrencyValue(){
		return CurrencyValue;
	}


	public void setCurrencysymbol(String symbol){
		currencySymbol = symbol;
	}

	public static String getCurrencysymbol(){
		return currencySymbol;
	}

	
	static String[] abc = {"Home","Cateogry","About Us","Notifications","Contact Us","Facebook","Online Shop"};

}
