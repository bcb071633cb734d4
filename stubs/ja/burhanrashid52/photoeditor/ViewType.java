// Stand-in for the photo editor library's kinds of editor content. Written from the app's calls.
package ja.burhanrashid52.photoeditor;

/** What an added item of the editor is. */
public enum ViewType {
    TEXT,
    IMAGE,
    EMOJI,
    BRUSH_DRAWING
}
