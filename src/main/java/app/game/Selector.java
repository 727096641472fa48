/*
 * Cyclic counter whose index steps through 0 to count-1 and wraps at both ends; the menu focus and
 * the column cursor use it.
 */
package app.game;

//循环选择器:index在0到count-1之间循环
final class Selector {
    byte index = 0;
    final byte count;

    Selector(byte count) {
        this.count = count;
    }

    void next() {
        if (++index >= count)
            index = 0;
    }

    void previous() {
        if (--index < 0)
            index = (byte) (count - 1);
    }
}
