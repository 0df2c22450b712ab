package co.kr.veldazo.sled;

import java.util.ArrayList;
import java.util.List;

/** The sled command bytes sent since the history was last cleared. */
class CommandHistory {
    private static final List<Byte> commands = new ArrayList<>();

    static synchronized void add(byte command) {
        commands.add(command);
    }

    static synchronized void clear() {
        commands.clear();
    }
}
