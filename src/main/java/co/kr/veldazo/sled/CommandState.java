/*
 * Every accessor locks the instance, so a reply thread calling setValues and a waiting sender
 * reading the fields see each other's writes whole; reset puts all four fields back to 0.
 */
package co.kr.veldazo.sled;

/**
 * The command a protocol has in flight and what its reply carried: the command (set as the sled
 * or the RF command, one value), and the reply's type (the register or packet type), value and
 * status.
 */
class CommandState {
    /**
     * setCommand and setRfCommand both write this one field, so setting one replaces the other,
     * and either getter returns whichever was written last.
     */
    private int command;
    private int type;
    private int value;
    private int status;

    synchronized void reset() {
        command = 0;
        type = 0;
        value = 0;
        status = 0;
    }

    synchronized void setCommand(int command) { this.command = command; }
    synchronized int getCommand() { return command; }
    synchronized void setRfCommand(int rfCommand) { this.command = rfCommand; }
    synchronized int getRfCommand() { return command; }

    /** Records a reply: its type (register or packet type), value and status. */
    synchronized void setValues(int type, int value, int status) {
        this.type = type;
        this.value = value;
        this.status = status;
    }

    synchronized int getType() { return type; }
    synchronized int getValue() { return value; }
    /**
     * setValue and setStatus each change one field alone and leave the type as setValues last set
     * it.
     */
    synchronized void setValue(int value) { this.value = value; }
    synchronized int getStatus() { return status; }
    synchronized void setStatus(int status) { this.status = status; }
}
