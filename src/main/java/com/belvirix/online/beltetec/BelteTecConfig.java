package com.belvirix.online.beltetec;

import android.content.Context;

import com.belvirix.online.config.LocationConfig;

import javax.inject.Inject;

/**
 * Settings are stored under "beltetec", and the account type is also "beltetec". The setter
 * overrides only delegate to super.
 */
class BelteTecConfig extends LocationConfig {

    @Inject
    public BelteTecConfig(Context context) {
        super(context, "beltetec");

        setAccountType("beltetec");
    }

    @Override
    public void setAccountName(String accountName) {
        super.setAccountName(accountName);
    }

    @Override
    public void setPassword(String password) {
        super.setPassword(password);
    }
}
