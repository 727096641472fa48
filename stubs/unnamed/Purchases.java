/*
 * STAND-IN: the phone's SMS billing service, which can't be had here. It answers unpaid: every
 * purchase request is refused, and an item counts as bought only after a test's own call to
 * markBought. Nothing in the game calls markBought.
 */
package unnamed;

import java.util.Vector;

import app.game.GameScreen;

public final class Purchases {
    public static final Purchases store = new Purchases();
    private final Vector bought = new Vector();

    public boolean isBought(int item) {
        return bought.contains(new Integer(item));
    }

    public void requestPurchase(int item, GameScreen screen) {
        Log.log("Purchases.requestPurchase():" + item + " refused, no billing service");
    }

    public void markBought(int item) {
        bought.addElement(new Integer(item));
    }
}
