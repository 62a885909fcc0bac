/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It has only what
 * DonateActivity calls: setting billing up, which always succeeds, and buying one SKU, which the
 * store answers as unpaid. No payment can be made through it.
 */
package billing;

public class StoreBilling {

    public interface SetupListener {
        void onSetupFinished(boolean success);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    /**
     * The store's answer to a purchase of the given SKU.
     */
    interface Store {
        boolean pay(String sku);
    }

    // This stand-in's store takes no payment.
    static Store store = new Store() {
        @Override
        public boolean pay(String sku) {
            return false;
        }
    };

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(true);
    }

    public void purchase(String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, store.pay(sku));
    }
}
