/*
 * Records one token use: where it was used, the value used, the resulting balance, and use and
 * expiry time strings, all set by the constructor and changeable by setters.
 */
package com.zendaza.argo.Model;

public class TokenContent
{
	private String whereUseCode;
	private int useValue;
	private int tokenBalances;
	private String expiryDateGMT;
	private String useDateGMT;
	
	/**
	 * useDateGMT comes before expiryDateGMT here; both are Strings, so swapping them still
	 * compiles.
	 */
	public TokenContent(String whereUseCode, int useValue, int tokenBalances, String useDateGMT, String expiryDateGMT)
	{
		this.whereUseCode = whereUseCode;
		this.useValue = useValue;
		this.tokenBalances = tokenBalances;
		this.useDateGMT = useDateGMT;
		this.expiryDateGMT = expiryDateGMT;
	}
	
	public String getExpiryDateGMT()
	{
		return expiryDateGMT;
	}
	
	public int getTokenBalances()
	{
		return tokenBalances;
	}
	
	public String getUseDateGMT()
	{
		return useDateGMT;
	}
	
	public int getUseValue()
	{
		return useValue;
	}
	
	public String getWhereUseCode()
	{
		return whereUseCode;
	}
	
	public void setExpiryDateGMT(String date)
	{
		expiryDateGMT = date;
	}
	
	public void setTokenBalances(int balances)
	{
		tokenBalances = balances;
	}
	
	public void setUseDateGMT(String date)
	{
		useDateGMT = date;
	}
	
	public void setUseValue(int value)
	{
		useValue = value;
	}
	
	public void setWhereUseCode(String whereUseCode)
	{
		this.whereUseCode = whereUseCode;
	}
	
	@Override
	public String toString()
	{
		// Prints every field starting with expiryDateGMT, each string in quotes, so a null string
		// shows as 'null'.
		return "TokenContent{" +
			"expiryDateGMT='" + expiryDateGMT + '\'' +
			", whereUseCode='" + whereUseCode + '\'' +
			", useValue=" + useValue +
			", tokenBalances=" + tokenBalances +
			", useDateGMT='" + useDateGMT + '\'' +
			'}';
	}
}
