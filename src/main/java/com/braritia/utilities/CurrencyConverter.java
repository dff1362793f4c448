/*
 * Converts USD amounts into the user's currency or a given one, and turns amounts and percentage
 * changes into display strings. For codes in COIN_CURRENCY_LIST, conversion divides by that coin's
 * USD price; for other codes it multiplies by a FiatRatio from CommonUtils and yields null when
 * the ratio is missing, which the string methods show as "n/a". getPercentage reads a coin's
 * stored USD-based change by field name and, when BTC or ETH is the currency, uses a stored
 * relative field or recalculates the change against that coin.
 */
package com.braritia.utilities;

import com.braritia.application.CommonUtils;
import com.braritia.interfaces.LogInterface;
import com.braritia.models.Coin;
import com.braritia.models.FiatRatio;

import java.text.DecimalFormat;

public class CurrencyConverter {
    public static Double convertValueToOtherCurrency(Double value) {
        return convertValueToOtherCurrency(value, false);
    }

    /**
     * @param coinsAsUsd true if you wanna display coins as Usd
     */
    public static Double convertValueToOtherCurrency(Double value, Boolean coinsAsUsd) {
        return convertValueToOtherCurrency(value, coinsAsUsd, false);
    }

    /**
     * @param coinsAsUsd true if you wanna display coins as Usd
     * @param toBTC true if you wanna display coins as BTC
     */
    public static Double convertValueToOtherCurrency(Double value, Boolean coinsAsUsd, Boolean toBTC) {
        if (value == null)
            return null;
        // The target starts as the user's preferred currency; coinsAsUsd turns a coin currency
        // into USD, and toBTC then overrides either choice with BTC.
        String currency = CommonUtils.getInstance().getPreferenceInterface().getCurrency();
        if (coinsAsUsd && Constants.COIN_CURRENCY_LIST.contains(currency))
            currency = Constants.CURRENCY_USD;
        if (toBTC)
            currency = "BTC";

        FiatRatio fiat = null;
        // The ratio is fetched before it is known whether it is needed, so if the lookup throws,
        // the conversion yields null even for USD or coin targets.
        try {
            fiat = CommonUtils.getInstance().getCurrencyFiatRatio(currency);
        } catch (Exception e) {
            return null;
        }

        Coin currencyCoin = null;
        // With toBTC the BTC coin is looked up directly; otherwise CommonUtils supplies the coin
        // for the preferred currency, and without it the fiat ratio path below is taken.
        if (toBTC)
            currencyCoin = CommonUtils.getInstance().getCoinsCopy("BTC");
        else
            currencyCoin = CommonUtils.getInstance().getCurrencyCoin();


        // For a coin target, 30000 USD with the coin at 60000 USD gives 0.5. Because coinsAsUsd
        // must be false here, toBTC combined with coinsAsUsd true skips this branch and needs a
        // BTC fiat ratio instead.
        if (Constants.COIN_CURRENCY_LIST.contains(currency) && coinsAsUsd == false && currencyCoin != null) {
            value = value / currencyCoin.getLast_price_usd();
        } else if (!Constants.CURRENCY_USD.equals(currency)) {
            // For a fiat target, 100 USD with a ratio of 0.9 gives 90; a missing FiatRatio or
            // ratio ends the conversion with null, and a USD target passes through unchanged.
            if (fiat == null) {
                if (Constants.SHOW_LOGS)
                    LogInterface.INSTANCE.writeLog("currency null", currency);
                return null;
            }

            if (fiat.getRatio() == null) {
                if (Constants.SHOW_LOGS)
                    LogInterface.INSTANCE.writeLog("getRatio null", currency);
                return null;
            }
            value *= fiat.getRatio();
        }
        return value;
    }

    /**
     * Converts into the given currency; coin currencies use the coin's USD price once it is stored.
     */
    public static Double convertValueToOtherCurrency(Double value, String currency) {
        if (value == null)
            return null;
        FiatRatio fiat = null;
        try {
            fiat = CommonUtils.getInstance().getCurrencyFiatRatio(currency);
        } catch (Exception e) {
            return null;
        }
        // Unlike the overload above, the coin is looked up by the target code itself, and no
        // coinsAsUsd switch to USD applies.
        Coin currencyCoin = CommonUtils.getInstance().getCoinsCopy(currency);
        // Without the coin's data the fiat ratio is used, as in the overload above.
        if (Constants.COIN_CURRENCY_LIST.contains(currency) && currencyCoin != null) {
            value = value / currencyCoin.getLast_price_usd();
        } else if (!Constants.CURRENCY_USD.equals(currency)) {
            if (fiat == null) {
                if (Constants.SHOW_LOGS)
                    LogInterface.INSTANCE.writeLog("currency null", currency);
                return null;
            }

            if (fiat.getRatio() == null) {
                if (Constants.SHOW_LOGS)
                    LogInterface.INSTANCE.writeLog("getRatio null", currency);
                return null;
            }
            value *= fiat.getRatio();
        }

        return value;
    }

    /**
     * Each convertValueToString overload returns "n/a" when conversion yields null; they differ in
     * the conversion target and in the flags passed to the formatter.
     */
    public static String convertValueToString(Double value, Integer decimals) {
        Double dvalue = convertValueToOtherCurrency(value);
        if (dvalue == null) return "n/a";
        return formatAmountToString(dvalue, false, false, false, decimals);
    }

    public static String convertValueToString(Double value, String currency) {
        Double dvalue = convertValueToOtherCurrency(value, currency);
        if (dvalue == null) return "n/a";
        // Goes to the currency-specific formatter, which always shows the symbol of the given
        // code.
        return formatAmountToString(dvalue, currency);
    }

    public static String convertValueToString(Double value) {
        Double dvalue = convertValueToOtherCurrency(value);
        if (dvalue == null) return "n/a";
        return formatAmountToString(dvalue);
    }

    /**
     * coinsAsUsd is also passed as isCurrency, so a coin preference that was converted to USD is
     * labelled with "$" instead of the coin symbol.
     */
    public static String convertValueToString(Double value, Boolean coinsAsUsd) {
        Double dvalue = convertValueToOtherCurrency(value, coinsAsUsd);
        if (dvalue == null) return "n/a";
        return formatAmountToString(dvalue, false, coinsAsUsd, false);
    }

    public static String convertValueToString(Double value, Boolean coinsAsUsd, Boolean btc) {
        Double dvalue = convertValueToOtherCurrency(value, coinsAsUsd, btc);
        if (dvalue == null) return "n/a";
        return formatAmountToString(dvalue, false, coinsAsUsd, btc);
    }

    public static String formatPercentage(Double percentage, Integer decimals) {
        return CurrencyConverter.formatPercentage(percentage, decimals, false);
    }

    /**
     * Builds a grouped DecimalFormat pattern with the requested decimals: 2 gives "#,###,##0.00",
     * so 12.3456 becomes "+12.35%". Values of 1000 or more lose their decimals, so 2500.4 gives
     * "+2,500%". Zero gets a plus sign unless omitPlus is set.
     */
    public static String formatPercentage(Double percentage, Integer decimals, Boolean omitPlus) {
        if (percentage == null)
            return "";
        if (percentage >= 1000) {
            decimals = 0;
        }

        String decimalString = "";
        for (int a = 0; a < decimals; a++) {
            if (a == 0)
                decimalString += ".";
            decimalString += "0";
        }
        DecimalFormat formatter = new DecimalFormat("#,###,##0" + decimalString);
        String formatedNumber = formatter.format(percentage);
        formatedNumber = (percentage >= 0 && !omitPlus ? "+" : "") + formatedNumber + "%";
        // Positive infinity formats as "∞", giving "+∞%", which is returned as an empty string,
        // the same as a null input.
        if (formatedNumber.equals("+∞%"))
            return "";
        return formatedNumber;
    }

    public static Double getPercentage(Coin coin, String timeSpan) {
        return getPercentage(coin, timeSpan, CommonUtils.getInstance().getPreferenceInterface().getCurrency());
    }

    /**
     * For coin currencies, the usd based change is recalculated relative to the currency coin.
     */
    public static Double getPercentage(Coin coin, String timeSpan, String currency) {
        Double value = null;
        try {
            // The change is read through the getter for this name, e.g. period "1D" gives
            // price_change_1D_percent; a missing value ends the call with null.
            String sort = "price_change_" + timeSpan + "_percent";
            value = RealmReflectionUtil.getFieldThroughGetterAsDoubleWithNullTransform(coin, sort);
            if (value == null)
                return null;

            // A coin shown in its own currency has no relative change.
            if (coin.getSymbol().equals(currency))
                return 0.0;

            if (Constants.COIN_CURRENCY_LIST.contains(currency)) {
                // For BTC or ETH, a stored change relative to that coin, read from the same field
                // name with a "Btc" or "Eth" suffix, is preferred; if it is null, the change is
                // recalculated below.
                if (currency.equals("BTC") || currency.equals("ETH")) {
                    if (currency.equals("BTC")) {
                        Double percBtc = RealmReflectionUtil.getFieldThroughGetterAsDoubleWithNullTransform(coin, sort + "Btc");
                        if (percBtc != null)
                            return percBtc;
                    }
                    if (currency.equals("ETH")) {
                        Double percEth = RealmReflectionUtil.getFieldThroughGetterAsDoubleWithNullTransform(coin, sort + "Eth");
                        if (percEth != null)
                            return percEth;
                    }
                }
            }


            if (Constants.COIN_CURRENCY_LIST.contains(currency)) {

                // Recalculation example: a coin at 110 USD after +10% was 100 before, and BTC at
                // 60000 after +20% was 50000 before. The coin's price in BTC moves from 0.002 to
                // about 0.001833, so the result is about -8.33%.
                Coin btc = CommonUtils.getInstance().getCoinsCopy(currency);

                // current price of the currency coin in usd
                Double currentBtcLastPriceUsd = btc.getLast_price_usd();
                // %change of the coin that is used as fiat
                Double percentageBtc = RealmReflectionUtil.getFieldThroughGetterAsDoubleTransform(btc, sort);

                // historical price of the currency coin in usd
                Double fiatBTCCurrentPriceInUsd = currentBtcLastPriceUsd * 100 / (100 + percentageBtc);

                // current coin price in usd
                Double currentLastPriceInUsd = coin.getLast_price_usd();

                // historical coin price in fiat
                Double historicalLastPriceInUsd = currentLastPriceInUsd * 100 / (100 + value);
                historicalLastPriceInUsd = historicalLastPriceInUsd / fiatBTCCurrentPriceInUsd;

                // current coin price in units of the currency coin
                Double currentCoinPriceToUsdCoinPrice = currentLastPriceInUsd / currentBtcLastPriceUsd;
                // Equals (current ratio - historical ratio) / historical ratio * 100, the change
                // of the coin's price measured in the currency coin.
                return ((historicalLastPriceInUsd - currentCoinPriceToUsdCoinPrice) / historicalLastPriceInUsd) * -1 * 100;

            }
        } catch (Exception ignored) {
        }
        // Reached for currencies outside COIN_CURRENCY_LIST, and after any exception above, which
        // is swallowed. It then returns the USD-based change read first, or null if that read
        // failed.
        return value;
    }


    /**
     * Uses fixed two decimals without grouping, or no decimals at 1000 or more; a null percentage
     * gives "n/a".
     */
    public static String formatPercentage(Double percentage, String timespan) {
        DecimalFormat formatter = new DecimalFormat("0.00");

        if (percentage == null)
            return "n/a";
        if (percentage >= 1000) {
            formatter = new DecimalFormat("0");
        }

        if (percentage == null)
            return "n/a";

        // Values under 0.001 in size become zero, so -0.0004 prints "+0.00%".
        if (Math.abs(percentage) < 0.001)
            percentage = 0.0;
        String formatedNumber = formatter.format(percentage);
        formatedNumber = (percentage < 0 ? "" : "+") + formatedNumber + "%";
        return formatedNumber;
    }

    public static String formatPercentage(Coin coin, String timespan) {
        return formatPercentage(getPercentage(coin, timespan), timespan);
    }

    public static String formatAmountToString(Double amount) {
        return formatAmountToString(amount, false);
    }

    public static String formatAmountToString(Double amount, boolean hideDrop) {
        return formatAmountToString(amount, hideDrop, false, false);
    }

    public static String formatAmountToString(Double amount, boolean hideDrop, boolean isCurrency, boolean forceBtc) {
        return formatAmountToString(amount, hideDrop, isCurrency, forceBtc, null);
    }

    public static String formatAmountToString(Double amount, boolean hideDrop, boolean isCurrency, boolean forceBtc, Integer decimals) {
        return formatAmountToString(amount, hideDrop, isCurrency, forceBtc, decimals, null);
    }

    /**
     * Precision rules apply in order, each overriding the last: 2 by default, 6 below 1 in size, 0
     * when the scaled amount exceeds 999, 8 for unsuffixed BTC below 1, 2 for zero, 9 for tiny
     * nonzero amounts, and finally any explicit decimals.
     */
    public static String formatAmountToString(Double amount, boolean hideDrop, boolean isCurrency, boolean forceBtc, Integer decimals, String currency) {
        if (amount == null)
            return "n/a";
        Boolean small = false;
        Boolean isFiat = false;
        String curr = "BTC";
        if (forceBtc)
            curr = "BTC";
        else if (currency != null)
            curr = currency;
        else
            curr = CommonUtils.getInstance().getPreferenceInterface().getCurrency();
        // isCurrency forces fiat treatment even for a coin code, and at the symbol step below it
        // swaps a coin code for USD. forceBtc wins over an explicit currency, which wins over the
        // user's preference.
        isFiat = isCurrency || (!Constants.CRYPTO_CURRENCY_LIST.contains(curr));

        Integer precision = 2;
        String labelString = "";
        Double ramount = amount;
        // For USD, 2,500,000 becomes 2.5 with suffix "M" and shows as "$2.50M". Amounts from 1000
        // up to a million stay unscaled and, being over 999, get no decimals, so 1234.6 shows as
        // "$1,235". 0.5 in BTC gets eight decimals, shown as "Ƀ0.50000000".
        if (Math.abs(amount) >= 1000000000L) {
            ramount = amount / 1000000000L;
            labelString = "B";
        } else if (Math.abs(amount) >= 1000000) {
            ramount = amount / 1000000;
            labelString = "M";
        } else {
            labelString = "";
        }

        if (Math.abs(amount) < 1.0) {
            precision = 6;
        }
        if (Math.abs(ramount) > 999) {
            precision = 0;
        }

        if (curr.equals("BTC") && labelString.equals("") && Math.abs(ramount) < 1.0) {
            precision = 8;
        }

        // Nonzero amounts below 0.000001 for fiat, or below 0.00000001 otherwise, get nine
        // decimals; the zero rule cannot undo this, because small is set only for nonzero amounts.
        if (isFiat && (Math.abs(amount) < 0.000001) && amount != 0) {
            small = true;
        }
        if (!isFiat && (Math.abs(amount) < 0.00000001) && amount != 0) {
            small = true;
        }
        if (amount == 0) {
            precision = 2;
        }

        if (small) {
            precision = 9;
        }

        // A coin preference formatted with isCurrency gets the "$" symbol instead of the coin's
        // own symbol.
        if(Constants.COIN_CURRENCY_LIST.contains(curr) && isCurrency){
            curr = "USD";
        }

        String currencySymbol = Constants.CURRENCY_SYMBOLS.get(curr);
        if(currencySymbol==null)
            currencySymbol = curr + " ";

        if(decimals!=null)
            precision = decimals;

        String decimalString = "";
        for (int a = 0; a < precision; a++) {
            if (a == 0)
                decimalString += ".";
            decimalString += "0";
        }

        DecimalFormat formatter = new DecimalFormat("#,###,##0" + decimalString);

        String neg = "";
        // The sign is moved ahead of the symbol, so -12.5 in USD reads "-$12.50"; hideDrop leaves
        // the symbol out entirely.
        if (ramount < 0) {
            ramount *= -1;
            neg = "-";
        }

        String returnString = neg + (hideDrop ? "" : currencySymbol) + "" + formatter.format(ramount) + labelString;
        return returnString;

    }

    /**
     * Applies the same scaling and precision rules as above to an explicit currency, but always
     * shows the symbol, has no decimals override and ignores isCurrency. currency must not be
     * null, because its equals method is called.
     */
    public static String formatAmountToString(Double amount, String currency) {
        if (amount == null)
            return "n/a";
        Boolean small = false;
        Boolean isFiat = false;
        isFiat = (!Constants.CRYPTO_CURRENCY_LIST.contains(currency));

        Integer precision = 2;
        String labelString = "";
        Double ramount = amount;
        if (Math.abs(amount) >= 1000000000L) {
            ramount = amount / 1000000000L;
            labelString = "B";
        } else if (Math.abs(amount) >= 1000000) {
            ramount = amount / 1000000;
            labelString = "M";
        } else {
            labelString = "";
        }

        if (Math.abs(amount) < 1.0) {
            precision = 6;
        }
        if (Math.abs(ramount) > 999) {
            precision = 0;
        }

        if (currency.equals("BTC") && labelString.equals("") && Math.abs(ramount) < 1.0) {
            precision = 8;
        }

        if (isFiat && (Math.abs(amount) < 0.000001) && amount != 0) {
            small = true;
        }
        if (!isFiat && (Math.abs(amount) < 0.00000001) && amount != 0) {
            small = true;
        }
        if (amount == 0) {
            precision = 2;
        }

        if (small) {
            precision = 9;
        }

        String currencySymbol = Constants.CURRENCY_SYMBOLS.get(currency);
        if(currencySymbol==null)
            currencySymbol = currency + " ";

        String decimalString = "";
        for (int a = 0; a < precision; a++) {
            if (a == 0)
                decimalString += ".";
            decimalString += "0";
        }

        DecimalFormat formatter = new DecimalFormat("#,###,##0" + decimalString);

        String neg = "";
        if (ramount < 0) {
            ramount *= -1;
            neg = "-";
        }

        String returnString = neg + currencySymbol + formatter.format(ramount) + labelString;
        return returnString;

    }


}
