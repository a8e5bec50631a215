/*
 * Holds three process-wide permission flags: wallet-to-bank, bank-to-wallet and history access.
 * All three start false, and only applyPermissions can change them because the setters are
 * private. Callers pass a JSON array of permission strings to applyPermissions, then read single
 * flags or isAnyEnabled.
 */
package app.config;

import org.json.JSONArray;

public class FeatureFlags {
    private static FeatureFlags instance;
    private boolean bankToWallet;
    private boolean walletToBank;
    private boolean historyAccess;

    private FeatureFlags() {}

    public static FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    private void setBankToWallet(boolean bankToWallet) {
        this.bankToWallet = bankToWallet;
    }

    private void setHistoryAccess(boolean historyAccess) {
        this.historyAccess = historyAccess;
    }

    private void setWalletToBank(boolean walletToBank) {
        this.walletToBank = walletToBank;
    }

    public boolean isBankToWallet() {
        return bankToWallet;
    }

    public boolean isHistoryAccess() {
        return historyAccess;
    }

    /**
     * True when at least one of the three flags is set, and false right after a null array.
     */
    public boolean isAnyEnabled() {
        return isWalletToBank() || isBankToWallet() || isHistoryAccess();
    }

    public boolean isWalletToBank() {
        return walletToBank;
    }

    /**
     * A null array turns every flag off. Otherwise matching is case-insensitive and only switches
     * flags on, so a flag not named keeps whatever an earlier call left. Example: ["WTOB",
     * "History"] sets walletToBank and historyAccess, and "balance" maps to the same flag as
     * "history".
     */
    public void applyPermissions(JSONArray permissions) {
        if (permissions == null) {
            setHistoryAccess(false);
            setWalletToBank(false);
            setBankToWallet(false);
            return;
        }

        for (int i = 0; i < permissions.length(); i++) {
            if ("wToB".equalsIgnoreCase(permissions.optString(i))) {
                setWalletToBank(true);
            } else if ("bToW".equalsIgnoreCase(permissions.optString(i))) {
                setBankToWallet(true);
            } else if ("balance".equalsIgnoreCase(permissions.optString(i))
                    || "history".equalsIgnoreCase(permissions.optString(i))) {
                setHistoryAccess(true);
            }
        }
    }
}
