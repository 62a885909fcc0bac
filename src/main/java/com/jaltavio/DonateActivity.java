/*
 * Lets the user make a donation purchase through StoreBilling. onCreate starts billing setup, and
 * the single button buys the coffee SKU once setup has succeeded. When payment completes, the
 * donation is recorded in Settings.
 */
package com.jaltavio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import billing.StoreBilling;

public class DonateActivity extends AppCompatActivity {

    private static final String SKU_COFFEE = "coffee";

    private static final String SKU_BEER = "beer";
    private static final String SKU_CAKE = "cake";
    private static final String SKU_CARWASH = "carwash";
    private static final String SKU_CINEMA = "cinema";
    private static final String SKU_MASSAGE = "massage";
    private static final String SKU_LUNCH = "lunch";
    private static final String SKU_RESTAURANT = "restaurant";

    /**
     * Set from the setup callback and stays false until setup reports success; buyDonation does
     * nothing while it is false.
     */
    private Boolean isBillingSetup = false;
    private StoreBilling billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);

        billing = new StoreBilling();
        billing.startSetup(new StoreBilling.SetupListener() {
            @Override
            public void onSetupFinished(boolean success) {
                isBillingSetup = success;
            }
        });

        findViewById(R.id.donate_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDonation(SKU_COFFEE);
            }
        });
    }

    private void hasDonated() {
        Settings.setHasDonated(this, true);
    }

    private void buyDonation(String donationSKU) {
        // Taps before setup finishes, or after it failed, are ignored rather than queued.
        if (!isBillingSetup) return;
        billing.purchase(donationSKU, new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String sku, boolean paid) {
                // Only a paid purchase marks the user as having donated; a result with paid false
                // leaves the setting unchanged.
                if (paid) hasDonated();
            }
        });
    }
}
