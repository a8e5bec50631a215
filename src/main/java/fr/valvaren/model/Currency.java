/*
 * Describes how a currency's amounts are scaled and shown: numeric code, name, decimal places,
 * decimal separator, symbol and whether the symbol comes before the number. Amount reads these
 * values when formatting and parsing.
 */
package fr.valvaren.model;

import java.util.Locale;

public class Currency {

	private int numericCode;
	private String name;
	private String decimalSeparator;
	private int decimalPlaces;
	private String symbol;
	private boolean symbolPrefix;

	public Currency(int numericCode, String name, String decimalSeparator, String decimalPlaces, String symbol, boolean symbolPrefix) {
		this.numericCode = numericCode;
		this.name = name;
		this.decimalSeparator = decimalSeparator;
		// Decimal places arrive as text, and non-numeric text throws NumberFormatException here.
		this.decimalPlaces = Integer.valueOf(decimalPlaces);
		this.symbol = symbol;
		this.symbolPrefix = symbolPrefix;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public int getNumericCode() {
		return numericCode;
	}

	public String getCodeText() {
		// Zero-padded to three digits, so 36 becomes "036". Amount.toJson writes this form.
		return String.format(Locale.getDefault(), "%03d", numericCode);
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public String getSymbol() {
		return symbol;
	}

	public boolean isSymbolPrefix() {
		return symbolPrefix;
	}

	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "TagCurrency={%03d - %s / %s / %s (%d) / %s}", numericCode, name, symbol, decimalSeparator, decimalPlaces, symbolPrefix ? "prefix" : "postfix");
	}
}
