/*
 * Builds a list of on-screen UI elements from line-based text layouts under /ui_data, keeps a
 * table of named integer values that those layouts read and set, and loads images into per-kind
 * arrays while ImageCache counts how many elements use each one. loadIfTable must run before any
 * layout with F, IF, ButtonPoint or Button_Rect lines is parsed, and initImageArrays before any
 * image is loaded, because both fill arrays that later calls index directly. loadUiFile turns each
 * command line into one element stamped with the current groupId and the file name. removeUiGroup
 * and clearAll give back each element's counts through releaseElementResources, which mirrors the
 * acquire calls made while loading. The static loaded flag is cleared while the list changes, and
 * updateAll closes screen layouts once the game is back on their screen and updates only the
 * topmost screen layout and the groups above it.
 */
package game;

import android.game.view.ImageData;

import app.effects.ResourceLoader;
import app.effects.TextPager;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Holds the UI elements built from the text files under /ui_data, the If table those files read
 * and write, and per-kind image caches whose use is counted through ImageCache.
 */
public class UiManager {
    /**
     * All live elements in insertion order, which is also the order hitTest and releaseHitTest try
     * them; because the field is static, each constructor call replaces the list with an empty
     * one.
     */
    static Vector uiElements;
    /**
     * Cleared while loadUiFile, removeUiGroup and clearAll change the list, and set again at their
     * end; while it is false hitTest and releaseHitTest return false and refreshElementsById
     * stops.
     */
    public static boolean loaded;
    /**
     * Group stamped on each new element: loadUiFile raises it by one when asked, removeUi lowers
     * it by one, and initImageArrays and clearAll set it back to 0.
     */
    static int groupId;
    /**
     * Image arrays indexed directly by ids read from layout lines and sized in initImageArrays; a
     * slot is read from disk only while it is still null, and ImageCache keeps the per-kind use
     * counts.
     */
    static ImageData[] uiImages;
    /**
     * Two images per button id: [id][0] from the _1 file and [id][1] from the _2 file; itemImages
     * is laid out the same way.
     */
    static ImageData[][] buttonImages;
    static ImageData[] buttonRectImages;
    static ImageData[][] itemImages;
    static ImageData[] buttonClipImages;
    static ImageData[] zoomButtonImages;
    /**
     * Names of the If values in file order; a name's position is its index into ifValues, the
     * parallel array of current values.
     */
    static String[] ifNames;
    static int[] ifValues;

    /**
     * Only the element list is created here; the image arrays come from initImageArrays and the If
     * table from loadIfTable.
     */
    public UiManager() {
        uiElements = new Vector<>(1, 1);
    }

    /**
     * A negative index, such as the -1 findIfIndex gives for an unknown name, returns -1 without
     * touching the array, so a stored -1 and a missing name look the same to callers.
     */
    static int getIfValue(int index) {
        int value;
        if (index < 0) {
            value = -1;
        } else {
            value = ifValues[index];
        }
        return value;
    }

    /**
     * An unknown name is logged and answered with -1, the same value getIfValue(int) gives for a
     * negative index.
     */
    static int getIfValue(String name) {
        int index = findIfIndex(name);
        int value;
        if (index < 0) {
            System.out.println("ERR not look for IfName:" + name);
            value = -1;
        } else {
            value = getIfValue(index);
        }
        return value;
    }

    /**
     * Builds the If table from the comma-separated names between IfName: and End in
     * UIEditHelp.txt, each value starting at 0. A missing file is only logged and both arrays stay
     * as they were.
     */
    static void loadIfTable() {
        String text = ResourceLoader.readUtf8Text("/ui_data/UIEditHelp.txt");
        if (text == null) {
            System.out.println("not find Flie :UIEditHelp.txt");
        } else {
            ifNames = TextPager.split(TextPager.extractBetween(text, "IfName:", "End"), ",");
            // With an empty name list the value array is not replaced, so ifValues keeps whatever
            // it held before.
            if (ifNames.length > 0) {
                ifValues = new int[ifNames.length];
                java.util.Arrays.fill(ifValues, 0);
            }
        }
    }

    /**
     * Images are cached per actor id. A count is taken for every id, duplicates included, and
     * nothing happens for a null or not-ready animation.
     */
    static void loadActorImages(SpriteSet animation) {
        // The release for ACTOR and ACTOR_BUTTON elements walks the same imageIds list one entry
        // at a time, so each count taken below has one matching release.
        if (animation != null && animation.loaded) {
            for (int i = 0; i < animation.imageIds.length; i++) {
                short id = animation.imageIds[i];
                if (GameView.actorImages[id] == null) {
                    GameView.actorImages[id] = ResourceLoader.loadImage("/actor/" + id + ".png");
                }

                ImageCache.acquire(3, id);
            }
        }
    }

    /**
     * Releasing reads the element's mode and image ids, so it runs before reset.
     */
    static void destroyElement(UiElement element) {
        releaseElementResources(element);
        element.reset();
        // Unlike removeUiGroup, this neither calls ImageCache.cleanup nor changes groupId or
        // loaded.
        uiElements.removeElement(element);
    }

    /**
     * F lines in layouts land here; an unknown name is logged and the write is dropped.
     */
    static void setIfValue(String label, int value) {
        int index = findIfIndex(label);
        if (index < 0) {
            System.out.println("ERR not look for IfName:" + label);
        } else {
            ifValues[index] = value;
        }
    }

    /**
     * Each add method keeps the same order: label, the kind-specific setter, visibility, enabled
     * for the clickable kinds, then the current groupId, and only then the append, so the element
     * is fully set up before it joins uiElements.
     */
    static void addFillRectElement(String label, int x, int y, int width, int height, int color, int option) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setFillRect(x, y, width, height, color, option);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addTextWordElement(String label, int x, int y, int width, int height, int color, int textIndex, int centred) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setTextWord(x, y, width, height, color, textIndex, centred);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    /**
     * Unlike the other add methods this one never calls setVisible, so the element keeps the
     * visibility UiElement starts it with.
     */
    static void addLoadIconElement(String label, String name, int imageId, int option) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setLoadIconImage(name, imageId, option);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addImageElement(String label, String name, int x, int y, int imageId, int option) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setImage(name, imageId, x, y, option);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addRectButtonElement(String label, String name, int x, int y, int width, int height, int action) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setRectButton(name, x, y, x, y, width, height, action);
        element.setVisible(true);
        element.setEnabled(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addMoveImageBlackElement(String label, String name, int x, int y, int imageId, int option, int option2, int option3) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setMoveImageBlack(name, imageId, x, y, option, option2, option3);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addShowNumberElement(String label, String name, int imageId, int x, int y, int digitWidth, int digitHeight, int ifIndex, int gap) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setShowNumber(name, imageId, x, y, digitWidth, digitHeight, ifIndex, gap);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    /**
     * ifIndex arrives already resolved from a name by loadUiFile and is -1 when that name is not
     * in the If table.
     */
    static void addButtonPointElement(String label, String name, int x, int y, int buttonId, int itemId, int action, int ifIndex, int value, int option3) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setButtonPoint(name, buttonId, itemId, x, y, action, ifIndex, value, option3);
        element.setVisible(true);
        element.setEnabled(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addImageModuleElement(String label, String name, int x, int y, int imageId, int srcX, int srcY, int width, int height, int transform, int option6) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setImageModule(name, imageId, x, y, srcX, srcY, width, height, transform, option6);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addButtonClipElement(String label, String name, int x, int y, int clipId, int action, int width, int height, int srcX, int srcY, int pressedX, int pressedY, int option8) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setButtonClip(name, clipId, action, x, y, width, height, srcX, srcY, pressedX, pressedY, option8);
        element.setVisible(true);
        element.setEnabled(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void loadUiFile(String filename, String label, boolean incrementGroup) {
        String text = ResourceLoader.readUtf8Text("/ui_data/" + filename + ".txt");
        if (text != null) {
            // Raised before any element is built so that all of this file's elements share the new
            // group.
            if (incrementGroup) {
                ++groupId;
            }

            loaded = false;
            // Elements from this index to the end of the list are the ones this call adds; they
            // get the file stamp after the loop.
            int firstElement = uiElements.size();
            String[] lines = TextPager.split(text, "\n");
            // Only the first lineCount command lines are read: later lines are ignored, and a
            // count larger than the lines present makes lines[idx + 1] throw
            // ArrayIndexOutOfBoundsException.
            int lineCount = Integer.parseInt(TextPager.extractBetween(lines[0], "Number:", "#"));
            String[][] cmdArgs = new String[lineCount][];

            // A malformed number or a missing field throws out of this loop, leaving loaded false
            // and the elements built so far in the list without their file stamp.
            for (int idx = 0; idx < lineCount; ++idx) {
                // The kind is the text before the first colon, so every command line needs one or
                // substring throws.
                String linePrefix = lines[idx + 1].substring(0, lines[idx + 1].indexOf(58));
                String[] parts;
                String param;
                int curVal;
                int threshold;
                int offset;
                String name;
                int[] values;
                if (linePrefix.equals("F")) {
                    param = TextPager.extractBetween(lines[idx + 1], "F:", "#");
                    // An F line without = sets nothing; with one, the part before it names an If
                    // value and the part after is parsed as its new integer.
                    if (param.indexOf("=") != -1) {
                        parts = TextPager.split(param, "=");
                        setIfValue(parts[0], Integer.parseInt(parts[1]));
                    }
                } else if (linePrefix.equals("IF")) {
                    // when the condition does not hold, the given number of following lines is skipped
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "IF:", "#"), ",");
                    // The operators are tested in this order because each two-character form
                    // contains a one-character one: a <= condition also contains < and =, so
                    // testing either of those first would split it wrongly, and = comes last for
                    // the same reason. A condition with none of these operators skips nothing.
                    if (cmdArgs[idx][0].indexOf("!=") != -1) {
                        parts = TextPager.split(cmdArgs[idx][0], "!=");
                        curVal = getIfValue(parts[0]);
                        threshold = Integer.parseInt(parts[1]);
                        offset = Integer.parseInt(cmdArgs[idx][1]);
                        if (curVal == threshold) {
                            idx += offset;
                        }
                    } else if (cmdArgs[idx][0].indexOf("<=") != -1) {
                        parts = TextPager.split(cmdArgs[idx][0], "<=");
                        curVal = getIfValue(parts[0]);
                        threshold = Integer.parseInt(parts[1]);
                        offset = Integer.parseInt(cmdArgs[idx][1]);
                        // Example: IF:hp<=3,2# with hp at 5 fails, so idx grows by 2 and the
                        // loop's ++idx adds one more; the next line read is four past the IF's
                        // line, so the two command lines after the IF are skipped. An offset that
                        // reaches past lineCount simply ends the loop.
                        if (curVal > threshold) {
                            idx += offset;
                        }
                    } else if (cmdArgs[idx][0].indexOf(">=") != -1) {
                        parts = TextPager.split(cmdArgs[idx][0], ">=");
                        curVal = getIfValue(parts[0]);
                        threshold = Integer.parseInt(parts[1]);
                        offset = Integer.parseInt(cmdArgs[idx][1]);
                        if (curVal < threshold) {
                            idx += offset;
                        }
                    } else if (cmdArgs[idx][0].indexOf("<") != -1) {
                        parts = TextPager.split(cmdArgs[idx][0], "<");
                        curVal = getIfValue(parts[0]);
                        threshold = Integer.parseInt(parts[1]);
                        offset = Integer.parseInt(cmdArgs[idx][1]);
                        if (curVal >= threshold) {
                            idx += offset;
                        }
                    } else if (cmdArgs[idx][0].indexOf(">") != -1) {
                        parts = TextPager.split(cmdArgs[idx][0], ">");
                        curVal = getIfValue(parts[0]);
                        threshold = Integer.parseInt(parts[1]);
                        offset = Integer.parseInt(cmdArgs[idx][1]);
                        if (curVal <= threshold) {
                            idx += offset;
                        }
                    } else if (cmdArgs[idx][0].indexOf("=") != -1) {
                        parts = TextPager.split(cmdArgs[idx][0], "=");
                        threshold = Integer.parseInt(parts[1]);
                        curVal = getIfValue(parts[0]);
                        offset = Integer.parseInt(cmdArgs[idx][1]);
                        if (curVal != threshold) {
                            idx += offset;
                        }
                    }
                } else if (linePrefix.equals("Image")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "Image:", "#"), ",");
                    name = cmdArgs[idx][0];
                    // After the name come x, y, the image id as the third number, and an option
                    // taken from the fifth; the image is loaded and counted before the element is
                    // added, giving releaseElementResources a kind 0 count to undo.
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5])
                    };
                    loadUiImages(values[2]);
                    addImageElement(label, name, values[0], values[1], values[2], values[4]);
                } else if (linePrefix.equals("MoreIconImage")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "MoreIconImage:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5]), Integer.parseInt(cmdArgs[idx][6])
                    };
                    loadUiImages(values[2]);
                    addMoreIconElement(label, name, values[0], values[1], values[2], values[4], values[5]);
                } else if (linePrefix.equals("MoveImageBlack")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "MoveImageBlack:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5]), Integer.parseInt(cmdArgs[idx][6]), Integer.parseInt(cmdArgs[idx][7])
                    };
                    loadUiImages(values[2]);
                    addMoveImageBlackElement(label, name, values[0], values[1], values[2], values[4], values[5], values[6]);
                } else if (linePrefix.equals("ChangeImage")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "ChangeImage:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5]), Integer.parseInt(cmdArgs[idx][6])
                    };
                    loadUiImages(values[2]);
                    addChangeImageElement(label, name, values[0], values[1], values[2], values[4], values[5]);
                } else if (linePrefix.equals("ImageSudotu")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "ImageSudotu:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5]), Integer.parseInt(cmdArgs[idx][6]), Integer.parseInt(cmdArgs[idx][7]), Integer.parseInt(cmdArgs[idx][8])
                    };
                    // Here the image id is the seventh number; the six before it are passed to
                    // addImageSudotuElement in file order as from and to points, speed and an
                    // option.
                    loadUiImages(values[6]);
                    addImageSudotuElement(label, name, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7]);
                } else if (linePrefix.equals("ImageModule")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "ImageModule:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5]), Integer.parseInt(cmdArgs[idx][6]), Integer.parseInt(cmdArgs[idx][7]), Integer.parseInt(cmdArgs[idx][8]), Integer.parseInt(cmdArgs[idx][9])
                    };
                    loadUiImages(values[2]);
                    addImageModuleElement(label, name, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8]);
                } else if (linePrefix.equals("RectButton")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "RectButton:", "#"), ",");
                    addRectButtonElement(label, cmdArgs[idx][0], Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5]));
                } else if (linePrefix.equals("Button")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "Button:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5])
                    };
                    // A Button takes two counts, one for the button image and one for the item
                    // image, matching the two releases for BUTTON in releaseElementResources.
                    loadButtonImages(values[2]);
                    loadItemImages(values[3]);
                    addButtonElement(label, name, values[0], values[1], values[2], values[3], values[4]);
                } else if (linePrefix.equals("ZoomButton_TwoImage")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "ZoomButton_TwoImage:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5])
                    };
                    loadButtonImages(values[2]);
                    loadItemImages(values[3]);
                    addZoomButtonTwoImageElement(label, name, values[0], values[1], values[2], values[3], values[4]);
                } else if (linePrefix.equals("ZoomButton_OneImage")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "ZoomButton_OneImage:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5])
                    };
                    // One-image zoom buttons draw on zoomButtonImages instead of buttonImages, so
                    // their count goes under kind 6, which releaseElementResources gives back for
                    // ZOOM_ONE.
                    loadZoomButtonImages(values[2]);
                    loadItemImages(values[3]);
                    addZoomButtonOneImageElement(label, name, values[0], values[1], values[2], values[3], values[4]);
                } else if (linePrefix.equals("ButtonPoint")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "ButtonPoint:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5])
                    };
                    // The seventh field is an If name turned into its table index once, here; an
                    // unknown name gives -1 without a log, unlike getIfValue(String).
                    int pointIfIndex = findIfIndex(cmdArgs[idx][6]);
                    int[] extra = new int[]{Integer.parseInt(cmdArgs[idx][7]), Integer.parseInt(cmdArgs[idx][8])
                    };
                    loadButtonImages(values[2]);
                    loadItemImages(values[3]);
                    addButtonPointElement(label, name, values[0], values[1], values[2], values[3], values[4], pointIfIndex, extra[0], extra[1]);
                } else if (linePrefix.equals("Button_Rect")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "Button_Rect:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5]), Integer.parseInt(cmdArgs[idx][6])
                    };
                    // Button_Rect adds a third image from buttonRectImages to the button and item
                    // images, and resolves the If name in its eighth field the same way
                    // ButtonPoint does.
                    int rectIfIndex = findIfIndex(cmdArgs[idx][7]);
                    int extraValue = Integer.parseInt(cmdArgs[idx][8]);
                    loadButtonImages(values[2]);
                    loadButtonRectImages(values[4]);
                    loadItemImages(values[3]);
                    addButtonRectElement(label, name, values[0], values[1], values[2], values[3], values[4], values[5], rectIfIndex, extraValue);
                } else if (linePrefix.equals("ButtonClip")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "ButtonClip:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5]), Integer.parseInt(cmdArgs[idx][6]), Integer.parseInt(cmdArgs[idx][7]), Integer.parseInt(cmdArgs[idx][8]), Integer.parseInt(cmdArgs[idx][9]), Integer.parseInt(cmdArgs[idx][10]), Integer.parseInt(cmdArgs[idx][11])
                    };
                    // The clip id is the third of eleven numbers, and all eleven reach
                    // addButtonClipElement in file order.
                    loadButtonClipImages(values[2]);
                    addButtonClipElement(label, name, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], values[9], values[10]);
                } else if (linePrefix.equals("FillRect")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "FillRect:", "#"), ",");
                    // Example: fields 0,0,240,320,FFFFFF,80,0 give the colour 0xFFFFFF | 0x80 <<
                    // 24 = 0x80FFFFFF, since << binds tighter than |.
                    values = new int[]{Integer.parseInt(cmdArgs[idx][0]), Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4], 16), Integer.parseInt(cmdArgs[idx][5], 16), Integer.parseInt(cmdArgs[idx][6])
                    };
                    // the sixth value is the alpha byte of the colour
                    addFillRectElement(label, values[0], values[1], values[2], values[3], values[4] | values[5] << 24, values[6]);
                } else if (linePrefix.equals("ShowNumber")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "ShowNumber:", "#"), ",");
                    name = cmdArgs[idx][0];
                    // Unlike ButtonPoint, the If index here is the sixth number as written in the
                    // file, not a name looked up in the table.
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4]), Integer.parseInt(cmdArgs[idx][5]), Integer.parseInt(cmdArgs[idx][6]), Integer.parseInt(cmdArgs[idx][7])
                    };
                    loadUiImages(values[0]);
                    addShowNumberElement(label, name, values[0], values[1], values[2], values[3], values[4], values[5], values[6]);
                } else if (linePrefix.equals("About")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "About:", "#"), ",");
                    // About, DrawText, Help and TextWord read their fifth number as a hexadecimal
                    // colour, with no separate alpha field as FillRect has.
                    values = new int[]{Integer.parseInt(cmdArgs[idx][0]), Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4], 16), Integer.parseInt(cmdArgs[idx][5])
                    };
                    addAboutElement(label, values[0], values[1], values[2], values[3], values[4], values[5]);
                } else if (linePrefix.equals("DrawText")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "DrawText:", "#"), ",");
                    values = new int[]{Integer.parseInt(cmdArgs[idx][0]), Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4], 16), Integer.parseInt(cmdArgs[idx][5]), Integer.parseInt(cmdArgs[idx][6])
                    };
                    addDrawTextElement(label, values[0], values[1], values[2], values[3], values[4], values[5], values[6]);
                } else if (linePrefix.equals("Help")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "Help:", "#"), ",");
                    values = new int[]{Integer.parseInt(cmdArgs[idx][0]), Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4], 16), Integer.parseInt(cmdArgs[idx][5])
                    };
                    addHelpElement(label, values[0], values[1], values[2], values[3], values[4], values[5]);
                } else if (linePrefix.equals("TextWord")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "TextWord:", "#"), ",");
                    values = new int[]{Integer.parseInt(cmdArgs[idx][0]), Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2]), Integer.parseInt(cmdArgs[idx][3]), Integer.parseInt(cmdArgs[idx][4], 16), Integer.parseInt(cmdArgs[idx][5]), Integer.parseInt(cmdArgs[idx][6])
                    };
                    addTextWordElement(label, values[0], values[1], values[2], values[3], values[4], values[5], values[6]);
                } else if (linePrefix.equals("LoadIconImage")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "LoadIconImage:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1]), Integer.parseInt(cmdArgs[idx][2])
                    };
                    // Only the first number is an image id and is loaded; the second is passed on
                    // as an option.
                    loadUiImages(values[0]);
                    addLoadIconElement(label, name, values[0], values[1]);
                } else if (linePrefix.equals("Actor")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "Actor:", "#"), ",");
                    name = cmdArgs[idx][0];
                    // The single number after the name is the action; the actor's images are
                    // loaded inside addActorElement, after setActor has given the element the
                    // actor whose type picks the animation.
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1])
                    };
                    // This reads exactly eleven numbers, an ActorState row, from fields 2 to 12. A line
                    // with fewer fields throws, extra fields are ignored, and each value is narrowed to
                    // short.
                    short[] row = new short[11];

                    for (int i = 0; i < row.length; ++i) {
                        row[i] = (short) Integer.parseInt(cmdArgs[idx][i + 2]);
                    }

                    addActorElement(label, row, name, values[0]);
                } else if (linePrefix.equals("ActorButton")) {
                    cmdArgs[idx] = TextPager.split(TextPager.extractBetween(lines[idx + 1], "ActorButton:", "#"), ",");
                    name = cmdArgs[idx][0];
                    values = new int[]{Integer.parseInt(cmdArgs[idx][1])
                    };
                    // Same eleven-number row as for Actor lines, narrowed to short the same way.
                    short[] row = new short[11];

                    for (int i = 0; i < row.length; ++i) {
                        row[i] = (short) Integer.parseInt(cmdArgs[idx][i + 2]);
                    }

                    addActorButtonElement(label, row, name, values[0]);
                }
            }

            // Every element this call added is tagged with the file name, which lets removeUiGroup
            // unload them by file even when another label was passed in.
            for (int i = firstElement; i < uiElements.size(); ++i) {
                ((UiElement) uiElements.elementAt(i)).file = filename;
            }
            loaded = true;
        } else {
            System.out.println("not find Flie :" + filename + ".txt");
        }

    }

    /**
     * Removes every element whose label or file equals filename, giving back each one's image
     * counts before reset clears its fields, then calls ImageCache.cleanup.
     */
    static void removeUiGroup(String filename, boolean decrementGroup) {
        loaded = false;
        UiElement[] matches = new UiElement[uiElements.size()];
        int check = 0;

        for (int i = 0; i < uiElements.size(); ++i) {
            UiElement element = (UiElement) uiElements.elementAt(i);
            // Elements are matched on their label or on the file they came from, so a layout
            // attached under another label can be unloaded by its file name.
            if (element.getLabel().equals(filename) || element.file.equals(filename)) {
                matches[check++] = element;
            }
        }

        // Matches are gathered first and removed in a second pass, because removing from the
        // Vector while walking it by index would shift the next element into the current slot and
        // skip it.
        for (int i = 0; i < check; ++i) {
            releaseElementResources(matches[i]);
            matches[i].reset();
            uiElements.removeElement(matches[i]);
        }

        // Lowered once per call, however many elements matched, even none.
        if (decrementGroup) {
            --groupId;
        }

        // Cleanup runs once, after all releases, rather than once per element.
        ImageCache.cleanup();
        loaded = true;
        System.gc();
    }

    /**
     * Actor elements are clickable, so they are enabled as well as visible.
     */
    static void addActorElement(String label, short[] row, String name, int action) {
        UiElement element = new UiElement();
        element.setLabel(label);
        // uiElements.size() is the index this element will hold, since it is appended at the end
        // below and nothing is added in between.
        element.setActor(name, row, uiElements.size(), action);
        // Must follow setActor, because the type is read back from the element's actor; an
        // animation that is null or not yet loaded takes no counts.
        loadActorSlotImages(element.getActor().type);
        element.setVisible(true);
        element.setEnabled(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    /**
     * Elements are tried in insertion order and the first that claims the point wins. The result
     * is always false while loading or while GameView.uiController.dialogActive is set.
     */
    static boolean hitTest(int x, int y) {
        boolean hit = false;
        if (loaded && !GameView.uiController.dialogActive) {
            for (int i = 0; i < uiElements.size(); ++i) {
                if (((UiElement) uiElements.elementAt(i)).containsPoint(x, y)) {
                    hit = true;
                    break;
                }
            }
        }

        return hit;
    }

    /**
     * Must run before any layout loads images, since every load method indexes these arrays
     * directly; ids at or beyond these sizes, such as button id 44 or UI id 144, throw
     * ArrayIndexOutOfBoundsException. Calling it again replaces every array, dropping all cached
     * images, and resets groupId.
     */
    static void initImageArrays() {
        uiImages = new ImageData[144];
        // Array.newInstance with dimensions {44, 2} builds the full 44 by 2 array, so every [id]
        // row exists and only the images start null.
        buttonImages = (ImageData[][]) Array.newInstance(ImageData.class, new int[]{44, 2});
        buttonRectImages = new ImageData[2];
        itemImages = (ImageData[][]) Array.newInstance(ImageData.class, new int[]{28, 2});
        buttonClipImages = new ImageData[2];
        zoomButtonImages = new ImageData[7];
        groupId = 0;
        loaded = true;
    }

    /**
     * A negative id means no button: nothing is loaded and no count is taken. Otherwise each of
     * the two images is read only while its slot is null, and one count is taken per call, so two
     * elements sharing button id 3 hold two counts.
     */
    static void loadButtonImages(int id) {
        if (id >= 0) {
            if (buttonImages[id][0] == null) {
                buttonImages[id][0] = ResourceLoader.loadImage("/button/button" + id + "_1.png");
            }

            if (buttonImages[id][1] == null) {
                buttonImages[id][1] = ResourceLoader.loadImage("/button/button" + id + "_2.png");
            }

            ImageCache.acquire(1, id);
        }

    }

    /**
     * Gives back the counts that the load calls took when the element was built: kind 0 for UI
     * images, 1 for buttons, 2 for items, 3 for actor images, 4 for button rects, 5 for clips and
     * 6 for zoom images. Any other mode releases nothing.
     */
    private static void releaseElementResources(UiElement element) {
        switch (element.getMode()) {
            case UiElement.IMAGE:
            case UiElement.MORE_ICON:
            case UiElement.MOVE_IMAGE_BLACK:
            case UiElement.CHANGE_IMAGE:
            case UiElement.IMAGE_SUDOTU:
            case UiElement.IMAGE_MODULE:
            case UiElement.SHOW_NUMBER:
            case UiElement.LOAD_ICON:
                ImageCache.release(0, element.imageId);
                break;
            case UiElement.BUTTON:
            case UiElement.ZOOM_TWO:
            case UiElement.BUTTON_POINT:
                ImageCache.release(1, element.buttonId);
                ImageCache.release(2, element.itemId);
                break;
            case UiElement.ACTOR:
            case UiElement.ACTOR_BUTTON:
                // The animation is looked up again by the actor's type and its imageIds are walked
                // one release per entry, duplicates included, as loadActorImages did; if that
                // animation is null or not loaded nothing is released.
                SpriteSet animation = GameView.animations[element.getActor().type];
                if (animation != null && animation.loaded) {
                    for (int i = 0; i < animation.imageIds.length; ++i) {
                        ImageCache.release(3, animation.imageIds[i]);
                    }
                }
                break;
            case UiElement.BUTTON_RECT:
                ImageCache.release(1, element.buttonId);
                ImageCache.release(2, element.itemId);
                ImageCache.release(4, element.rectId);
                break;
            case UiElement.BUTTON_CLIP:
                ImageCache.release(5, element.buttonId);
                break;
            case UiElement.ZOOM_ONE:
                ImageCache.release(6, element.buttonId);
                ImageCache.release(2, element.itemId);
                break;
            default:
                break;
        }

    }

    /**
     * Loads the layout file named by label, under that label and a new group, only when no element
     * carries the label yet, so repeated calls do not stack copies.
     */
    static void ensureUiLoaded(String label) {
        if (!hasUi(label)) {
            System.out.println("InitUI :" + label);
            loadUiFile(label, label, true);
        }

    }

    static void addAboutElement(String label, int x, int y, int width, int height, int color, int option) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setAbout(x, y, width, height, color, option);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addDrawTextElement(String label, int x, int y, int width, int height, int color, int dialogIndex, int line) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setDrawText(x, y, width, height, color, dialogIndex, line);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addButtonElement(String label, String name, int x, int y, int buttonId, int itemId, int action) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setButton(name, buttonId, itemId, x, y, action);
        element.setVisible(true);
        element.setEnabled(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    /**
     * rectId picks one of the two buttonRectImages, and ifIndex comes already resolved by
     * loadUiFile.
     */
    static void addButtonRectElement(String label, String name, int x, int y, int buttonId, int itemId, int rectId, int action, int ifIndex, int value) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setButtonRect(name, buttonId, itemId, rectId, x, y, action, ifIndex, value);
        element.setVisible(true);
        element.setEnabled(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    /**
     * Same steps as addActorElement, but the element is set up through setActorButton.
     */
    static void addActorButtonElement(String label, short[] row, String name, int action) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setActorButton(name, row, uiElements.size(), action);
        loadActorSlotImages(element.getActor().type);
        element.setVisible(true);
        element.setEnabled(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    /**
     * Mirrors hitTest but asks each element with releaseAt; the first element that reports a hit
     * ends the scan.
     */
    static boolean releaseHitTest(int x, int y) {
        boolean hit = false;
        if (loaded && !GameView.uiController.dialogActive) {
            for (int i = 0; i < uiElements.size(); ++i) {
                if (((UiElement) uiElements.elementAt(i)).releaseAt(x, y)) {
                    hit = true;
                    break;
                }
            }
        }

        return hit;
    }

    /**
     * A layout that a control opened for a screen (openScreenLayout) closes here, with those opened
     * above it, once the game is back on the screen the control was on. While one is up, the
     * layouts under it are not drawn.
     */
    static void updateAll() {
        // closeFrom becomes the lowest group among elements whose returnMode equals the current
        // screen, so that layout and every group stacked above it close together; with no match it
        // stays at Integer.MAX_VALUE and nothing closes.
        int closeFrom = Integer.MAX_VALUE;
        for (int i = 0; i < uiElements.size(); ++i) {
            UiElement element = (UiElement) uiElements.elementAt(i);
            if (element.returnMode == GameView.sceneMode) {
                closeFrom = Math.min(closeFrom, element.group);
            }
        }
        // The top such layout: a screen opened from another screen's layout hides that one too.
        int topGroup = -1;
        // Only elements with a returnMode of 0 or more, the ones openScreenLayout marked, take
        // part in this scan.
        for (int i = 0; i < uiElements.size(); ++i) {
            UiElement element = (UiElement) uiElements.elementAt(i);
            if (element.returnMode >= 0 && element.group >= closeFrom) {
                // removeUi drops the whole layout under that label and lowers groupId, changing
                // the list, so the scan restarts from index 0 (i = -1 before ++i) and topGroup is
                // rebuilt from scratch.
                removeUi(element.getLabel());
                topGroup = -1;
                i = -1;
            } else if (element.returnMode >= 0) {
                topGroup = Math.max(topGroup, element.group);
            }
        }
        // Example: groups 1, 2 and 3, with group 1 unmarked, group 2 marked to return to screen 5
        // and group 3 to screen 7. On screen 5 closeFrom is 2, both marked layouts close, topGroup
        // stays -1 and group 1 is updated. On screen 3 nothing closes, topGroup is 3, and only
        // group 3 is updated.
        for (int i = 0; i < uiElements.size(); ++i) {
            UiElement element = (UiElement) uiElements.elementAt(i);
            if (element.group >= topGroup) {
                element.update();
            }
        }
    }

    /**
     * Shows on top the layout named as a control that has just opened a screen, and marks it to
     * close when the game returns to returnMode, the screen the control was on.
     */
    static void openScreenLayout(String name, int returnMode) {
        // Nothing opens when the game is already on returnMode, because a layout marked for the
        // current screen would be closed by the next updateAll, or when the label is already
        // present.
        if (GameView.sceneMode != returnMode && !hasUi(name)) {
            loadUiFile(name, name, true);
            // Since hasUi was false, the elements carrying this label are exactly the ones just
            // loaded; if the file was missing, none are marked.
            for (int i = 0; i < uiElements.size(); ++i) {
                UiElement element = (UiElement) uiElements.elementAt(i);
                if (element.getLabel().equals(name)) {
                    element.returnMode = returnMode;
                }
            }
        }
    }

    /**
     * A negative id loads nothing; otherwise the single image is read only while its slot is null,
     * and each call takes one count under kind 4.
     */
    static void loadButtonRectImages(int id) {
        if (id >= 0) {
            if (buttonRectImages[id] == null) {
                buttonRectImages[id] = ResourceLoader.loadImage("/button_rect/button_rect" + id + ".png");
            }

            ImageCache.acquire(4, id);
        }

    }

    static void addHelpElement(String label, int x, int y, int width, int height, int color, int option) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setHelp(x, y, width, height, color, option);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addZoomButtonTwoImageElement(String label, String name, int x, int y, int buttonId, int itemId, int action) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setZoomButtonTwoImage(name, buttonId, itemId, x, y, action);
        element.setVisible(true);
        element.setEnabled(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    static void addImageSudotuElement(String label, String name, int fromX, int fromY, int toX, int toY, int speed, int option6, int imageId, int option7) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setImageSudotu(name, imageId, fromX, fromY, toX, toY, speed, option6, option7);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    /**
     * Matches on label only, not on file as removeUiGroup also does.
     */
    static boolean hasUi(String label) {
        boolean found = false;
        for (int i = 0; i < uiElements.size(); ++i) {
            if (((UiElement) uiElements.elementAt(i)).getLabel().equals(label)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Matches on getName, the name field of a layout line, and returns the first match in list
     * order, or null when none matches.
     */
    static UiElement findElement(String name) {
        UiElement element;
        for (int i = 0; i < uiElements.size(); ++i) {
            element = (UiElement) uiElements.elementAt(i);
            if (element.getName().equals(name)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Every element goes regardless of label or group; each one's counts are given back before the
     * list is emptied, and groupId returns to 0.
     */
    static void clearAll() {
        loaded = false;
        for (int i = 0; i < uiElements.size(); ++i) {
            UiElement element = (UiElement) uiElements.elementAt(i);
            releaseElementResources(element);
            element.reset();
        }
        uiElements.removeAllElements();
        groupId = 0;
        ImageCache.cleanup();
        loaded = true;
        System.gc();
    }

    /**
     * Same pattern as loadButtonImages for the two item images, with counts kept under kind 2.
     */
    static void loadItemImages(int id) {
        if (id >= 0) {
            if (itemImages[id][0] == null) {
                itemImages[id][0] = ResourceLoader.loadImage("/button/item" + id + "_1.png");
            }

            if (itemImages[id][1] == null) {
                itemImages[id][1] = ResourceLoader.loadImage("/button/item" + id + "_2.png");
            }

            ImageCache.acquire(2, id);
        }

    }

    static void addZoomButtonOneImageElement(String label, String name, int x, int y, int zoomId, int itemId, int action) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setZoomButtonOneImage(name, zoomId, itemId, x, y, action);
        element.setVisible(true);
        element.setEnabled(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    /**
     * A negative id loads nothing; otherwise the clip image is read only while its slot is null,
     * and each call takes one count under kind 5.
     */
    static void loadButtonClipImages(int id) {
        if (id >= 0) {
            if (buttonClipImages[id] == null) {
                buttonClipImages[id] = ResourceLoader.loadImage("/buttonclip/button" + id + ".png");
            }

            ImageCache.acquire(5, id);
        }

    }

    /**
     * Always lowers groupId, pairing with loadUiFile calls made with incrementGroup true, such as
     * those from ensureUiLoaded and openScreenLayout.
     */
    static void removeUi(String label) {
        removeUiGroup(label, true);
    }

    static void addMoreIconElement(String label, String name, int x, int y, int imageId, int count, int spacing) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setMoreIconImage(name, imageId, x, y, count, spacing);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    /**
     * Linear search: with duplicate names the first one wins, and an unknown name gives -1, which
     * callers treat as missing.
     */
    private static int findIfIndex(String name) {
        int index = -1;

        for (int i = 0; i < ifNames.length; ++i) {
            if (ifNames[i].equals(name)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * A negative id loads nothing; otherwise the UI image is read only while its slot is null, and
     * each call takes one count under kind 0.
     */
    static void loadUiImages(int id) {
        if (id >= 0) {
            if (uiImages[id] == null) {
                uiImages[id] = ResourceLoader.loadImage("/UI/UI" + id + ".png");
            }

            ImageCache.acquire(0, id);
        }

    }

    static void addChangeImageElement(String label, String name, int x, int y, int imageId, int option, int option2) {
        UiElement element = new UiElement();
        element.setLabel(label);
        element.setChangeImage(name, imageId, x, y, option, option2);
        element.setVisible(true);
        element.setGroup(groupId);
        uiElements.addElement(element);
    }

    /**
     * A negative id loads nothing; otherwise the zoom image is read only while its slot is null,
     * and each call takes one count under kind 6.
     */
    static void loadZoomButtonImages(int id) {
        if (id >= 0) {
            if (zoomButtonImages[id] == null) {
                zoomButtonImages[id] = ResourceLoader.loadImage("/button/zoombutton" + id + ".png");
            }

            ImageCache.acquire(6, id);
        }

    }

    /**
     * type indexes GameView.animations directly; a null entry there is ignored by loadActorImages,
     * which then takes no counts.
     */
    static void loadActorSlotImages(int type) {
        loadActorImages(GameView.animations[type]);
    }

    /**
     * Elements whose kind (getMode) equals kind are moved into GameView.currentGroup. The loop stops as soon
     * as loaded turns false.
     */
    static void refreshElementsById(int kind) {
        for (int idx = 0; idx < uiElements.size() && loaded; ++idx) {
            UiElement element = (UiElement) uiElements.elementAt(idx);
            if (kind == element.getMode()) {
                element.setGroup(GameView.currentGroup);
            }
        }

    }
}
