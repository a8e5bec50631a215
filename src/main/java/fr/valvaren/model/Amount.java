/*
 * Holds a money value as a whole count of a currency's smallest unit together with its Currency,
 * and converts it to and from JSON and display text. fromJson accepts two object layouts and
 * resolves the currency number through the WalletManager singleton, while toJson writes the value,
 * the three-digit currency code and a formatted string. The static formatAmountWithSign and
 * parseAmount move between that integer count and decimal text using the currency's decimal places
 * and separator, and the instance format methods delegate to them. readOnlyCopy returns a copy in
 * a subclass whose setLabel throws.
 */
package fr.valvaren.model;

import app.config.WalletManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Amount {

	private static Logger logger = LoggerFactory.getLogger(Amount.class);

	private Long amount;
	private Currency currency;
	private String label;
	private List<Amount> parts;

	/**
	 * Backs readOnlyCopy: the parts list is copied into a new ArrayList so the copy never shares
	 * it, while label and currency references are shared.
	 */
	private Amount(Amount second) {
		this.amount = second.amount;
		this.label = second.label;
		this.currency = second.currency;
		this.parts = new ArrayList<>(second.parts);
	}

	/**
	 * Both arguments are required, so every Amount built here has a non-null value and currency,
	 * and its label stays null until setLabel.
	 */
	public Amount(Long amount, Currency currency) {
		if (amount == null)
			throw new IllegalArgumentException("amount could not be null");
		if (currency == null)
			throw new IllegalArgumentException("currency could not be null");
		this.amount = amount;
		this.currency = currency;
		this.parts = new ArrayList<>();
	}

	public static Amount fromJson(JSONObject obj) {
		Amount ret = null;

		// Old account balance format
		if(obj.has("accountId")) {
			if (!obj.has("accountCurrencyId"))
				throw new IllegalArgumentException("Amount JSON object is not valid: no currency ID");
			if (!obj.has("accountIntBalance"))
				throw new IllegalArgumentException("Amount JSON object is not valid: no amount value");

			Currency currency = WalletManager.getInstance().getCurrencyById(Integer.valueOf(obj.optString("accountCurrencyId")));
			Long lamount = null;
			try {
				lamount = Long.valueOf(obj.optString("accountIntBalance"));
			}
			catch (NumberFormatException ex) {
				logger.error("Failed to parse amount value from old format");
			}
			ret = new Amount(lamount, currency);

		} else {
			// The current layout reads value with optLong, which yields 0 when the value cannot be
			// converted, and currency as text parsed by Integer.valueOf, so a padded code such as
			// "036" from toJson reads back as 36.
			if (!obj.has("value"))
				throw new IllegalArgumentException("Amount JSON object is not valid: no amount value");
			if (!obj.has("currency"))
				throw new IllegalArgumentException("Amount JSON object is not valid: no currency ID");
			Currency currency = WalletManager.getInstance().getCurrencyById(Integer.valueOf(obj.optString("currency")));
			ret = new Amount(obj.optLong("value"), currency);
		}
		return ret;

	}


	public static JSONObject toJson(Amount amount) throws JSONException {
		JSONObject ret = new JSONObject();

		ret.put("value", amount.getAmount());
		ret.put("currency", amount.getCurrency().getCodeText());
		ret.put("display", amount.formatWithSymbol());

		return ret;
	}

    public static String formatAmount(long amount, Currency currency, boolean symbol) {
        return formatAmountWithSign(amount, currency, symbol, false);
    }

    /**
     * Sign text is "+ " for zero and positive values and "- " for negative ones. The magnitude is
     * then split by 10 to the power of the decimal places. For example, -12345 with 2 places,
     * separator "," and a postfix symbol "€" gives "- 123,45 €".
     */
    public static String formatAmountWithSign(long amount, Currency currency, boolean symbol, boolean sign) {
        StringBuilder ret = new StringBuilder();

        if(sign) {
            if(amount >= 0) {
                ret.append("+ ");
            } else if(amount < 0) {
                ret.append("- ");
            }
        }

        amount = Math.abs(amount);

        if (symbol && currency.isSymbolPrefix()) {
            ret.append(currency.getSymbol());
            ret.append(' ');
        }
        String decSep = currency.getDecimalSeparator();
        int decLen = currency.getDecimalPlaces();

        logger.trace("formatAmountWithCurrentCurrencyWithoutSymbol -- {} {}", decSep, decLen);

        if (decLen > 0) {
            long pow = (long) Math.pow(10, decLen);
            String remainder = Long.toString(amount % pow);

            logger.trace("formatAmountWithCurrentCurrencyWithoutSymbol -- {} {}", pow, remainder);

            // Restores leading zeros lost by Long.toString, so 1205 with 2 places gives remainder
            // "5", padded to "05", giving "12,05".
            if (remainder.length() < decLen) {
                StringBuilder remainderBuf = new StringBuilder();
                for (int idx = 0; idx < (currency.getDecimalPlaces() - remainder.length()); idx++) {
                    remainderBuf.append('0');
                }
                remainderBuf.append(remainder);
                remainder = remainderBuf.toString();
            }

            logger.trace("formatAmountWithCurrentCurrencyWithoutSymbol -- {} -> {} / {} {}", pow, amount / pow, decSep, remainder);
            ret.append(Long.toString(amount / pow));
            ret.append(decSep);
            ret.append(remainder);
        } else {
            logger.trace("formatAmountWithCurrentCurrencyWithoutSymbol -- no decimal length");
            ret.append(Long.toString(amount));
        }

        if (symbol && !currency.isSymbolPrefix()) {
            ret.append(' ');
            ret.append(currency.getSymbol());
        }

        logger.trace("Formatted amount: {} ({})", ret.toString(), currency.getNumericCode());

        return ret.toString();
    }

    public static String formatAmountString(String amount, Currency currency, boolean symbol) {
        return formatAmount(Long.valueOf(amount), currency, symbol);
    }

    /**
     * Inverse of formatAmount without symbol or sign: the separator is removed and the fraction is
     * right-padded to the currency's decimal places. For example, "12,5" with 2 places gives "12"
     * + "50" = 1250, and "12" gives 1200. With zero places or an empty separator, the text is
     * parsed unchanged.
     */
    public static long parseAmount(String amount, Currency currency) {
        Long ret = Long.valueOf(0);

        String strAmount = amount;
        if (currency.getDecimalPlaces() > 0) {
            String decimalSep = currency.getDecimalSeparator();
            if (!"".equals(decimalSep)) {
                if (amount.contains(decimalSep)) {
                    int idx = amount.indexOf(decimalSep);
                    String decimalAmount = amount.substring(idx + 1);
                    String intAmount = amount.substring(0, idx);

                    logger.trace("Int: {} - Dec: {}", intAmount, decimalAmount);
                    if (decimalAmount.length() < currency.getDecimalPlaces()) {
                        StringBuilder tmp = new StringBuilder(decimalAmount);
                        for (int padding = decimalAmount.length(); padding < currency.getDecimalPlaces(); padding++) {
                            tmp.append("0");
                        }
                        decimalAmount = tmp.toString();
                        logger.trace("PadDec: {}", decimalAmount);
                    }
                    strAmount = intAmount + decimalAmount;
                    logger.trace("Final: {}", strAmount);
                } else {
                    StringBuilder tmp = new StringBuilder(amount);
                    for (int padding = 0; padding < currency.getDecimalPlaces(); padding++) {
                        tmp.append("0");
                    }
                    strAmount = tmp.toString();
                }
            }
        }

        // Unparseable text is logged and yields 0 rather than an exception.
        try {
            ret = Long.valueOf(strAmount);
        } catch (NumberFormatException e) {
            logger.warn("Unable to format integral amount: {} -> {} - ", amount, strAmount);
        }
		
		return ret.longValue();
	} 

	public static Amount readOnlyCopy(Amount second) {
		return new ReadOnlyAmount(second);
	}

	public String formatWithSymbol() {
		return format(true, false);
	}

	public String format(boolean symbol, boolean sign) {

		return formatAmountWithSign(amount, currency, symbol, sign);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when value and currency are equal, and the label and parts are ignored. Non-Amount
		// objects fall back to identity comparison.
		if (obj instanceof Amount) {
			Amount second = (Amount) obj;
			return second.amount.equals(amount) && second.currency.equals(currency);
		}
		return super.equals(obj);
	}

	public String formatSigned() {
		return format(true, true);
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getLabel() {
		return label;
	}

	public Long getAmount() {
		return amount;
	}

    public boolean isNegative() {
        return this.amount < 0;
    }

    public boolean isZero() {
        return this.amount.longValue() == 0l;
    }

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Only setLabel is blocked, and that is the sole setter Amount declares.
	 */
	public static class ReadOnlyAmount extends Amount {
		private ReadOnlyAmount(Amount second) {
			super(second);
		}

		@Override
		public void setLabel(String label) {
			throw new UnsupportedOperationException();
		}
	}
}
