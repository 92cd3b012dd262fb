// Stands in for Play Services' AccountPicker (com.google.android.gms.common.AccountPicker).
package b.b.b.b.c;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class a_2 {
    // newChooseAccountIntent
    public static Intent a(Account selectedAccount, ArrayList<Account> allowableAccounts,
                           String[] allowableAccountTypes, boolean alwaysPromptForAccount,
                           String descriptionOverrideText, String addAccountAuthTokenType,
                           String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts,
                allowableAccountTypes, alwaysPromptForAccount, descriptionOverrideText,
                addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }
}
