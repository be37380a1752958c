/*
 * Plain holder for one purchasable offer, with public mutable fields filled by one constructor
 * call and prices and display texts kept as strings rather than numbers.
 */
package com.ixtarel.clubfour.classes;

public class FCPayProduct {

	public String 	id;
	public String 	currency;
	public String 	symbolCurrency;
	public int 		days;
	public String 	title;
	public String 	price;
	public String 	priceText;
	public String 	totalText;
	public String 	description;
	public String 	selectedTitle;
	public String 	selectedDescription;
	/**
	 * clicked and opened are plain flags with no logic here; they change only through the
	 * constructor or direct field writes.
	 */
	public boolean 	clicked;
	public boolean	opened;

	public FCPayProduct(String id,
	                    String currency,
	                    String symbolCurrency,
	                    int days,
	                    String title,
	                    String price,
	                    String priceText,
	                    String totalText,
	                    String description,
	                    String selectedTitle,
	                    String selectedDescription,
	                    boolean clicked,
	                    boolean opened){
		this.id 					= id;
		this.currency 				= currency;
		this.symbolCurrency 		= symbolCurrency;
		this.days 					= days;
		this.title 					= title;
		this.price 					= price;
		this.priceText 				= priceText;
		this.totalText 				= totalText;
		this.description 			= description;
		this.selectedTitle 			= selectedTitle;
		this.selectedDescription 	= selectedDescription;
		this.clicked 				= clicked;
		this.opened 				= opened;
	}

	public FCPayProduct(){
		// Gives every string field "" and days 0, with both flags false, so a default product has
		// no null fields.
		this("", "", "", 0, "", "", "", "", "", "", "", false, false);
	}
}
