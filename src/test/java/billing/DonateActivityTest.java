/*
 * Checks the donate screen against the replaceable StoreBilling.store. useStore swaps in a Store
 * that logs each SKU it is asked to pay for. donate() builds DonateActivity and clicks its next
 * button, and each test then reads the logged SKUs and the donation flag in Settings. The @After
 * method puts back the store captured at construction, so no later test inherits the recording
 * one.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaltavio.DonateActivity;
import com.jaltavio.R;
import com.jaltavio.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before useStore runs, so it is the store the app
     * started with.
     */
    private final StoreBilling.Store unpaidStore = StoreBilling.store;
    private final ArrayList<String> asked = new ArrayList<>();

    /** A store that records what it is asked for and answers as given; only tests put one in. */
    private void useStore(final boolean paid) {
        StoreBilling.store = new StoreBilling.Store() {
            @Override
            public boolean pay(String sku) {
                asked.add(sku);
                // An unpaid answer still asks the captured store, so that store's result, not a
                // plain false, decides the outcome.
                return paid || unpaidStore.pay(sku);
            }
        };
    }

    @After
    public void restoreStore() {
        StoreBilling.store = unpaidStore;
    }

    private void donate() {
        Robolectric.buildActivity(DonateActivity.class).setup().get().findViewById(R.id.donate_next).performClick();
    }

    @Test
    public void donatingAsksForCoffeeAndAnUnpaidAnswerStoresNothing() {
        useStore(false);
        donate();
        assertEquals("coffee", asked.get(0));
        assertFalse(Settings.getHasDonated(context));
    }

    @Test
    public void aPaidAnswerStoresTheDonation() {
        useStore(true);
        donate();
        assertEquals(1, asked.size());
        assertTrue(Settings.getHasDonated(context));
    }
}
