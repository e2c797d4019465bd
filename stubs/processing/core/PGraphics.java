/*
 * Stand-in for Processing for Android's PGraphics, which no registry serves here. The sketches
 * only hold a field of this type, so it has no members.
 */
package processing.core;

public class PGraphics {
}
