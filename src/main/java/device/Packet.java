/*
 * Builds and parses ASCII frames shaped as @LLL,VV.VV,ACCCC,data,CS followed by CR LF. Outbound
 * constructors fill the template field by field (length, version, action digit, command, data),
 * then compute and insert a checksum over the result. The byte-array constructor wraps a received
 * buffer, and the getters read its fields at fixed offsets. isValid checks that the length field
 * and the terminator agree with the buffer. Every constructor runs the no-argument one first, so
 * the logger exists before any logging.
 */
package device;

import com.zalnozo.britevio.global.Application;
import com.torvalor.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class Packet {
    public Command command;
    public FunctionCommand function;
    public HistoryCommand historyCommand;
    public Logger logger;
    /**
     * Index 17 is where getData starts copying; together with commandSize it takes 21 off the
     * length field to size the data.
     */
    public final int headerSize = 17;
    public final int commandSize = 4;
    /**
     * With a four-character command and no data, the filled frame is 22 bytes: @ at 0, length at
     * 1-3, version at 5-9, action at 11, command at 12-15, commas at 16-17, checksum at 18-19 and
     * CR LF at 20-21.
     */
    public final String template = "@{len},{ver},{action}{command}{data},{checksum}\r\n";
    public String text;
    public final String version = "01.02";
    public byte[] bytes;

    public final String checksum() {
        // Runs while {checksum} is still in the text, so removing it leaves the frame ending in
        // comma, CR, LF; the loop skips the CR LF and sums from @ through that comma.
        byte[] data = this.text.replace("{checksum}", "").getBytes();
        int checksum = 0;
        int length = data.length - 2;
        for (int i = 0; i < length; i++) {
            checksum += data[i];
        }

        // Only the low byte of the sum is kept and printed as two uppercase hex digits, so a sum
        // of 0x3A7 gives "A7".
        String hex = String.format("%02X", checksum & 0xff);

        return hex;
    }

    public Packet(Command command, String data) {
        this();
        int len;
        if (data == null) {
            len = 0;
        }
        else {
            len = data.getBytes().length;
        }

        // This array only supplies the total for the length field and is replaced at the end. The
        // total is 22 fixed bytes plus the data's byte count, so data "abc" gives "025".
        this.bytes = new byte[22 + len];
        this.text = template;
        this.text = text.replace("{len}", String.format(Locale.US, "%03d", bytes.length));
        this.text = this.text.replace("{ver}", version);
        this.text = this.text.replace("{action}", Integer.toString(2));
        this.text = this.text.replace("{command}", command.getStringValue());
        // The data gets its own leading comma, so null or empty data still leaves ",," before the
        // checksum.
        this.text = this.text.replace("{data}", "," + (data == null ? "" : data));
        String checksum = checksum();
        this.text = this.text.replace("{checksum}", checksum);
        logger.d("<- Packet():: %s", this.text);
        this.bytes = this.text.getBytes();
    }

    public Packet(int action, String command) {
        this();
        // The fixed 22-byte length assumes a one-digit action, a four-character command and no
        // data.
        this.bytes = new byte[22];
        this.text = template;
        this.text = text.replace("{len}", String.format(Locale.US, "%03d", bytes.length));
        this.text = this.text.replace("{ver}", version);
        this.text = this.text.replace("{action}", Integer.toString(action));
        this.text = this.text.replace("{command}", command);
        this.text = this.text.replace("{data}", ",");
        String checksum = checksum();
        this.text = this.text.replace("{checksum}", checksum);
        logger.d("<- Packet():: %s", this.text);
        this.bytes = this.text.getBytes();
    }

    public Packet(Command command) {
        this(1, command.getStringValue());
        this.command = command;
    }

    public Packet(FunctionCommand command, String data) {
        this();
        int len;
        if (data == null) {
            len = 0;
        }
        else {
            len = data.getBytes().length;
        }

        this.bytes = new byte[22 + len];
        this.text = template;
        this.text = text.replace("{len}", String.format(Locale.US, "%03d", bytes.length));
        this.text = this.text.replace("{ver}", version);
        this.text = this.text.replace("{action}", Integer.toString(3));
        this.text = this.text.replace("{command}", command.getStringValue());
        this.text = this.text.replace("{data}", "," + (data == null ? "" : data));
        String checksum = checksum();
        this.text = this.text.replace("{checksum}", checksum);
        logger.d("<- Packet():: %s", this.text);
        this.bytes = this.text.getBytes();
    }

    public Packet(FunctionCommand command) {
        this(3, command.getStringValue());
        this.function = command;
    }

    public Packet(HistoryCommand command, int index, int count) {
        // Uses action 4, with index and count placed in the thousands and hundreds digits of the
        // command field through HistoryCommand.getStringValue.
        this(4, command.getStringValue(index, count));
        this.historyCommand = command;
    }

    public Packet(byte[] packet, int size) {
        this();
        this.bytes = new byte[size];
        // Copies the first size bytes; a size larger than packet throws IndexOutOfBoundsException.
        System.arraycopy(packet, 0, this.bytes, 0, size);
    }

    public Packet() {
        // Runs first in every other constructor, so logger is set before they log.
        logger = Application.getInstance().logger;
    }

    public int getAction() {
        if (this.bytes.length < 12) {
            return 0;
        }

        byte[] buffer = new byte[1];
        // The action is the single character at index 11; a non-digit there makes parseInt throw
        // NumberFormatException to the caller.
        buffer[0] = this.bytes[11];
        String temp = new String(buffer);
        return Integer.parseInt(temp);
    }

    public Command getCommand() {
        if (this.bytes.length < 16) {
            return Command.cmUnKnown;
        }

        byte[] buffer = new byte[4];
        buffer[0] = this.bytes[12];
        buffer[1] = this.bytes[13];
        buffer[2] = this.bytes[14];
        buffer[3] = this.bytes[15];
        String temp = new String(buffer);
        // Any parse or lookup failure falls back to cmUnKnown.
        try {
            return Command.getCommand(Integer.parseInt(temp));
        } catch (Exception exp) {
            return Command.cmUnKnown;
        }
    }

    public int getCommandCode() {
        if (this.bytes.length < 16) {
            return Command.cmUnKnown.getValue();
        }

        byte[] buffer = new byte[4];
        buffer[0] = this.bytes[12];
        buffer[1] = this.bytes[13];
        buffer[2] = this.bytes[14];
        buffer[3] = this.bytes[15];
        String temp = new String(buffer);
        try {
            return Command.getCommand(Integer.parseInt(temp)).getValue();
        } catch (Exception exp) {
            return Command.cmUnKnown.getValue();
        }
    }

    public byte[] getData() {
        int size = this.getDataLength();
        byte[] data = new byte[size];
        // For a built frame with data "abc", the length field is 25, so 4 bytes are copied: a, b,
        // c and the comma before the checksum. A length field larger than the buffer makes
        // arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(this.bytes, 17, data, 0, size);

        return data;
    }

    public int getDataLength() {
        // A missing or unreadable length (-1) is clamped to 0.
        return Math.max(this.getPacketLength()- headerSize - commandSize, 0);
    }

    public FunctionCommand getFunction() {
        if (this.bytes.length < 16) {
            return FunctionCommand.Unknown;
        }

        byte[] buffer = new byte[4];
        buffer[0] = this.bytes[12];
        buffer[1] = this.bytes[13];
        buffer[2] = this.bytes[14];
        buffer[3] = this.bytes[15];
        String temp = new String(buffer);

        // Unlike in getCommand, a non-numeric field is not caught here and throws
        // NumberFormatException; a number with no match gives Unknown.
        return FunctionCommand.getFunction(Integer.parseInt(temp));
    }

    public HistoryCommand getHistoryCommand() {
        if (this.bytes.length < 16) {
            return HistoryCommand.Unknown;
        }

        // Only the last two command digits are read, which drops the index and count digits, so
        // "2101" yields "01", which is EmptyAxleWeight.
        byte[] buffer = new byte[2];
        buffer[0] = this.bytes[14];
        buffer[1] = this.bytes[15];
        String temp = new String(buffer);

        return HistoryCommand.getHistoryCommand(Integer.parseInt(temp));
    }

    public int getPacketLength() {
        if (this.bytes.length < 4) {
            // Returns -1 when the buffer is too short or the length field is not numeric.
            return -1;
        }

        byte[] buffer = new byte[3];
        buffer[0] = this.bytes[1];
        buffer[1] = this.bytes[2];
        buffer[2] = this.bytes[3];
        String temp = new String(buffer);
        try {
            return Integer.parseInt(temp);
        } catch (Exception exp) {
            return -1;
        }
    }

    public String[] getStringArrayData() {
        Object[] args = new Object[1];
        String value = new String(this.getData());
        args[0] = value;
        logger.d("value: %s", args);

        // Every "~," pair is removed first, so "A~,B" becomes "AB"; any remaining "~" characters
        // then act as separators.
        if (value.length() > 1) {
            value = value.replace("~,", "");
        }

        if (value == null || value.isEmpty()) {
            return null;
        } else {
            // split drops trailing empty pieces, so "A~B~" gives [A, B]; empty data has already
            // returned null rather than an empty array.
            if (value.indexOf("~") > -1) {
                return value.split("~");
            } else {
                return new String[] { value };
            }
        }
    }

    public String getStringData() {
        String value = new String(this.getData());
        if (value.length() > 1) {
            value = value.replace("~,", "");
        }

        return value;
    }

    public boolean isValid() {
        // Anything shorter than 22 bytes is rejected before the length field is read.
        if (this.bytes.length < (headerSize + commandSize + 1)) {
            return false;
        }

        boolean isValid = false;
        int len = this.getPacketLength();

        // The frame is valid only when the length field equals the buffer size and the last two
        // bytes are CR LF; only length and terminator are compared here, not the checksum digits.
        if (this.bytes.length > 0 && len == this.bytes.length &&
                this.bytes[len - 2] == 0x0D &&
                this.bytes[len-1] == 0x0A) {
            isValid = true;
        }

        if (!isValid) {
            logger.d("Packet.isValid() -> len: %d, packet.length: %d", len, this.bytes.length);
        }

        return isValid;
    }

    public byte[] toBytes() {
        // Returns the packet's own array, so changes made by the caller alter this packet.
        return this.bytes;
    }

    public String getStringData(String encoding) {
        try {
            // Any failure, including an unknown encoding name, returns null.
            String value = new String(this.getData(), encoding);
            if (value.length() > 1) {
                value = value.replace("~,", "");
            }

            return value;
        } catch (Exception exp) {
            return null;
        }
    }

    public String[] getStringArrayData(String encoding) {
        try {
            Object[] args = new Object[1];
            String value = new String(this.getData(), encoding);
            args[0] = value;
            logger.d("value: %s", args);

            if (value.length() > 1) {
                value = value.replace("~,", "");
            }

            if (value == null || value.isEmpty()) {
                return null;
            } else {
                if (value.indexOf("~") > -1) {
                    return value.split("~");
                } else {
                    return new String[] { value };
                }
            }
        } catch (UnsupportedEncodingException exp) {
            // An unsupported encoding prints its stack trace and falls through to return null.
            exp.printStackTrace();
        }

        return null;
    }

}
