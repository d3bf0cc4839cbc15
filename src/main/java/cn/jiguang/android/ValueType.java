/*
 * Defines type tags with integer codes 0 to 6, used to classify a stored value by its runtime
 * class. Seven singleton instances and eight label strings are built once in the static
 * initializer. Only once every label is decoded are the instances created. fromCode turns a code
 * back into its singleton, typeOf picks one for a Serializable value, and toString maps a code to
 * a label. The class is Serializable, so tags can travel with serialized values.
 */
package cn.jiguang.android;

import java.io.Serializable;
import java.util.HashSet;

final class ValueType implements Serializable {
    /**
     * Eight strings: slots 0 to 6 serve as toString results, and slot 7 is the message for an
     * unknown code in fromCode.
     */
    private static final String[] labels;
    static ValueType stringType;
    static ValueType integerType;
    static ValueType booleanType;
    static ValueType longType;
    static ValueType floatType;
    static ValueType setType;
    static ValueType unknownType;
    /**
     * Tag number 0 to 6, matching the cases of fromCode and toString.
     */
    int code;

    /**
     * Private, so the static initializer alone creates the seven tags.
     */
    private ValueType(int code) {
        this.code = code;
    }

    static {
        // Decodes the eight label strings one after another with a rolling 5-byte XOR key
        String[] strings = new String[8];
        // idx is the array slot for the next decoded string; part is -1 at first, so the default
        // case stores slot 0 before the numbered cases run.
        int idx = 0;
        String tmp = "";
        int part = -1;
        outer:
        while (true) {
            char[] chars = tmp.toCharArray();
            int size = chars.length;
            int index = 0;
            // While ready is false, one decode pass runs from index; ready is then set to true so
            // the length check below runs again.
            boolean ready = size != 1;
            while (true) {
                if (!ready) {
                    int position = index;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[index];
                        int key;
                        // Key by position mod 5; position 4 falls to the default, key 98.
                        switch (position % 5) {
                            case 0:
                                key = 84;
                                break;
                            case 1:
                                key = 118;
                                break;
                            case 2:
                                key = 117;
                                break;
                            case 3:
                                key = 10;
                                break;
                            default:
                                key = 98;
                                break;
                        }
                        buffer[index] = (char) (key ^ ch);
                        index = position + 1;
                        if (size != 0) {
                            break;
                        }
                        buffer = chars;
                        position = index;
                        index = size;
                    }
                    ready = true;
                    continue;
                }
                // Once every char has been processed, the string is interned and stored according
                // to part.
                if (size <= index) {
                    String res = new String(chars).intern();
                    // Sequence: part -1 stores slot 0, then part k stores slot k + 1, so part 6
                    // fills slot 7 and ends the loop.
                    switch (part) {
                        case 0:
                            strings[idx] = res;
                            idx = 2;
                            tmp = "";
                            part = 1;
                            continue outer;
                        case 1:
                            strings[idx] = res;
                            idx = 3;
                            tmp = "";
                            part = 2;
                            continue outer;
                        case 2:
                            strings[idx] = res;
                            idx = 4;
                            tmp = "";
                            part = 3;
                            continue outer;
                        case 3:
                            strings[idx] = res;
                            idx = 5;
                            tmp = "";
                            part = 4;
                            continue outer;
                        case 4:
                            strings[idx] = res;
                            idx = 6;
                            tmp = "";
                            part = 5;
                            continue outer;
                        case 5:
                            strings[idx] = res;
                            idx = 7;
                            tmp = "";
                            part = 6;
                            continue outer;
                        case 6:
                            strings[idx] = res;
                            // Labels and instances are published only after all eight strings
                            // exist.
                            labels = strings;
                            stringType = new ValueType(1);
                            integerType = new ValueType(2);
                            booleanType = new ValueType(3);
                            longType = new ValueType(4);
                            floatType = new ValueType(5);
                            setType = new ValueType(6);
                            unknownType = new ValueType(0);
                            break outer;
                        default:
                            strings[idx] = res;
                            idx = 1;
                            tmp = "";
                            part = 0;
                            continue outer;
                    }
                }
                // Characters remain, so another decode pass runs.
                ready = false;
            }
        }
    }

    /**
     * Inverse of the code field; 4 gives longType, while 7 or -1 throws IllegalArgumentException
     * with labels[7] as its message.
     */
    public static ValueType fromCode(int code) {
        switch (code) {
            case 0:
                return unknownType;
            case 1:
                return stringType;
            case 2:
                return integerType;
            case 3:
                return booleanType;
            case 4:
                return longType;
            case 5:
                return floatType;
            case 6:
                return setType;
            default:
                throw new IllegalArgumentException(labels[7]);
        }
    }

    /**
     * Checks types in order, and the first match wins; 3L gives longType, a Double or null gives
     * unknownType, and a ValueType is returned as itself. HashSet is matched with instanceof, so
     * its subclasses count too.
     */
    static ValueType typeOf(Serializable value) {
        return value instanceof String ? stringType
                : value instanceof Integer ? integerType
                : value instanceof Boolean ? booleanType
                : value instanceof Long ? longType
                : value instanceof Float ? floatType
                : value instanceof HashSet ? setType : value instanceof ValueType ? (ValueType) value : unknownType;
    }

    @Override
    public final String toString() {
        // Label slots do not follow code order; code 5 returns labels[0], and any other code falls
        // back to Object.toString.
        switch (this.code) {
            case 0:
                return labels[1];
            case 1:
                return labels[5];
            case 2:
                return labels[6];
            case 3:
                return labels[3];
            case 4:
                return labels[4];
            case 5:
                return labels[0];
            case 6:
                return labels[2];
            default:
                return super.toString();
        }
    }
}
