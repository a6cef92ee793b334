/*
 * Displays a single SVG path as a fixed-size square icon, built either from raw path data and a
 * colour or from a static table of named icon specs. Every route that changes the target size or
 * the native size ends in updateScale, which scales the path by size divided by nativeSize and
 * pins the pane's size to size. Named lookups go through ICONS, whose specs supply the path,
 * colour, native size and whether the path is drawn as a rounded stroke or as a fill. toImage
 * renders such a named view to a transparent Image.
 */
package sbm.javafx.scene.image;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.NamedArg;
import javafx.geometry.Pos;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;

public class VectorImageView extends StackPane {

    /**
     * Shared palette used by the icon table; public so callers can pass the same colours to the
     * constructor or setIconColor.
     */
    public static final Color ORANGE = Color.rgb(230, 81, 0);
    public static final Color RED = Color.rgb(198, 40, 40);
    public static final Color GREEN = Color.rgb(46, 125, 50);
    public static final Color BLUE = Color.rgb(21, 101, 192);
    public static final Color BLACK = Color.rgb(0, 0, 0);

    /**
     * Sole child of the pane; every content, colour and scale change is applied to this one node.
     */
    private final SVGPath path;
    /**
     * Side length of the coordinate box the path data is drawn in; it is the divisor in
     * updateScale, so zero gives an infinite or NaN scale.
     */
    private double nativeSize;
    private double size;
    /**
     * Holds the name exactly as passed to setIconName, before lowercasing and trimming; stays null
     * for views built only from raw path data.
     */
    private String iconName;

    /**
     * Filled once in the static block and then wrapped unmodifiable, so every instance reads the
     * same fixed table and a put at runtime throws UnsupportedOperationException.
     */
    private static final Map<String, IconSpec> ICONS;

    static {
        Map<String, IconSpec> map = new HashMap<>();

        map.put("warning", new IconSpec(
                ORANGE,
                "M2.725 21q-.275 0-.5-.137t-.35-.363t-.137-.488t.137-.512l9.25-16q.15-.25.388-.375T12 3t.488.125t.387.375l9.25 16q.15.25.138.513t-.138.487t-.35.363t-.5.137zm1.725-2h15.1L12 6zm8.263-1.287Q13 17.425 13 17t-.288-.712T12 16t-.712.288T11 17t.288.713T12 18t.713-.288m0-3Q13 14.425 13 14v-3q0-.425-.288-.712T12 10t-.712.288T11 11v3q0 .425.288.713T12 15t.713-.288M12 12.5"));

        map.put("error", new IconSpec(
                RED,
                "m8.4 17l3.6-3.6l3.6 3.6l1.4-1.4l-3.6-3.6L17 8.4L15.6 7L12 10.6L8.4 7L7 8.4l3.6 3.6L7 15.6zm3.6 5q-2.075 0-3.9-.788t-3.175-2.137T2.788 15.9T2 12t.788-3.9t2.137-3.175T8.1 2.788T12 2t3.9.788t3.175 2.137T21.213 8.1T22 12t-.788 3.9t-2.137 3.175t-3.175 2.138T12 22m0-2q3.35 0 5.675-2.325T20 12t-2.325-5.675T12 4T6.325 6.325T4 12t2.325 5.675T12 20m0-8"));

        map.put("confirm", new IconSpec(
                BLUE,
                "m10.6 13.8l-2.15-2.15q-.275-.275-.7-.275t-.7.275t-.275.7t.275.7L9.9 15.9q.3.3.7.3t.7-.3l5.65-5.65q.275-.275.275-.7t-.275-.7t-.7-.275t-.7.275zM12 22q-2.075 0-3.9-.788t-3.175-2.137T2.788 15.9T2 12t.788-3.9t2.137-3.175T8.1 2.788T12 2t3.9.788t3.175 2.137T21.213 8.1T22 12t-.788 3.9t-2.137 3.175t-3.175 2.138T12 22m0-2q3.35 0 5.675-2.325T20 12t-2.325-5.675T12 4T6.325 6.325T4 12t2.325 5.675T12 20m0-8"));

        map.put("info", new IconSpec(
                BLUE,
                "M12.713 16.713Q13 16.425 13 16v-4q0-.425-.288-.712T12 11t-.712.288T11 12v4q0 .425.288.713T12 17t.713-.288m0-8Q13 8.425 13 8t-.288-.712T12 7t-.712.288T11 8t.288.713T12 9t.713-.288M12 22q-2.075 0-3.9-.788t-3.175-2.137T2.788 15.9T2 12t.788-3.9t2.137-3.175T8.1 2.788T12 2t3.9.788t3.175 2.137T21.213 8.1T22 12t-.788 3.9t-2.137 3.175t-3.175 2.138T12 22"));

        map.put("minus", new IconSpec(
                BLACK,
                true,
                "M3 12a9 9 0 1 0 18 0a9 9 0 1 0-18 0m6 0h6"));

        map.put("plus", new IconSpec(
                BLACK,
                true,
                "M3 12a9 9 0 1 0 18 0a9 9 0 0 0-18 0m6 0h6m-3-3v6"));

        map.put("left", new IconSpec(
                BLACK,
                true,
                "m15 6l-6 6l6 6"));

        map.put("right", new IconSpec(
                BLACK,
                true,
                "m9 6l6 6l-6 6"));

        map.put("up", new IconSpec(
                BLACK,
                true,
                "m6 15l6-6l6 6"));

        map.put("down", new IconSpec(
                BLACK,
                true,
                "m6 9l6 6l6-6"));

        map.put("empty", new IconSpec(
                BLACK,
                true,
                ""));

        map.put("save", new IconSpec(
                BLACK,
                true,
                "M6 4h10l4 4v10a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V6a2 2 0 0 1 2-2 M10 14a2 2 0 1 0 4 0a2 2 0 1 0-4 0m4-10v4H8V4"));

        map.put("print", new IconSpec(
                BLACK,
                true,
                "M17 17h2a2 2 0 0 0 2-2v-4a2 2 0 0 0-2-2H5a2 2 0 0 0-2 2v4a2 2 0 0 0 2 2h2m10-8V5a2 2 0 0 0-2-2H9a2 2 0 0 0-2 2v4 M7 15a2 2 0 0 1 2-2h6a2 2 0 0 1 2 2v4a2 2 0 0 1-2 2H9a2 2 0 0 1-2-2z"));

        map.put("pdf", new IconSpec(
                BLACK,
                true,
                "M14 3v4a1 1 0 0 0 1 1h4 M5 12V5a2 2 0 0 1 2-2h7l5 5v4M5 18h1.5a1.5 1.5 0 0 0 0-3H5v6m12-3h2m1-3h-3v6m-6-6v6h1a2 2 0 0 0 2-2v-2a2 2 0 0 0-2-2z"));

        map.put("csv", new IconSpec(
                BLACK,
                true,
                "M14 3v4a1 1 0 0 0 1 1h4 M5 12V5a2 2 0 0 1 2-2h7l5 5v4M7 16.5a1.5 1.5 0 0 0-3 0v3a1.5 1.5 0 0 0 3 0m3 .75c0 .414.336.75.75.75H12a1 1 0 0 0 1-1v-1a1 1 0 0 0-1-1h-1a1 1 0 0 1-1-1v-1a1 1 0 0 1 1-1h1.25a.75.75 0 0 1 .75.75m3-.75l2 6l2-6"));

        map.put("excel", new IconSpec(
                BLACK,
                true,
                "M14 3v4a1 1 0 0 0 1 1h4 M5 12V5a2 2 0 0 1 2-2h7l5 5v4M4 15l4 6m-4 0l4-6m9 5.25c0 .414.336.75.75.75H19a1 1 0 0 0 1-1v-1a1 1 0 0 0-1-1h-1a1 1 0 0 1-1-1v-1a1 1 0 0 1 1-1h1.25a.75.75 0 0 1 .75.75M11 15v6h3"));

        map.put("folder", new IconSpec(
                BLACK,
                true,
                "m5 19l2.757-7.351A1 1 0 0 1 8.693 11H21a1 1 0 0 1 .986 1.164l-.996 5.211A2 2 0 0 1 19.026 19za2 2 0 0 1-2-2V6a2 2 0 0 1 2-2h4l3 3h7a2 2 0 0 1 2 2v2"));

        map.put("star", new IconSpec(
                RED,
                true,
                "M14.792 17.063c0 .337.057.618.057.9c0 1.8-1.238 3.037-2.982 3.037c-1.8 0-2.98-1.238-2.98-3.206v-.731c-.957.675-1.576.9-2.42.9c-1.518 0-2.925-1.463-2.925-3.094c0-1.181.844-2.194 2.082-2.756l.28-.113c-1.574-.787-2.362-1.688-2.362-2.925c0-1.687 1.294-3.094 2.925-3.094c.675 0 1.52.338 2.138.788l.281.112c0-.337-.056-.619-.056-.844C8.83 4.237 10.067 3 11.81 3c1.8 0 2.981 1.237 2.981 3.206V6.6l-.056.281c.956-.675 1.575-.9 2.419-.9c1.519 0 2.925 1.463 2.925 3.094c0 1.181-.844 2.194-2.081 2.756l-.282.169c1.575.787 2.363 1.688 2.363 2.925c0 1.688-1.294 3.094-2.925 3.094c-.675 0-1.575-.281-2.138-.788z"));

        map.put("star-filled", new IconSpec(
                RED,
                "M11.81 2c2.018 0 3.478 1.232 3.874 3.129l.016.089l.172-.057c.34-.104.684-.16 1.055-.175l.227-.005c2.09 0 3.925 1.93 3.925 4.094c0 1.095-.51 2.087-1.364 2.835l-.118.098l.06.048c.88.737 1.36 1.605 1.416 2.656l.006.213c0 2.24-1.739 4.094-3.925 4.094c-.445 0-.923-.084-1.374-.233l-.043.193c-.395 1.736-1.806 2.933-3.662 3.016l-.208.005c-2.018 0-3.477-1.232-3.873-3.13l-.03-.161l-.011.006a4.1 4.1 0 0 1-1.26.243l-.226.005c-2.09 0-3.925-1.93-3.925-4.094c0-1.096.51-2.087 1.378-2.84l.073-.062l-.03-.023c-.88-.737-1.359-1.605-1.415-2.656l-.006-.213c0-2.239 1.74-4.094 3.925-4.094c.44 0 .92.098 1.391.27l.036.013l.008-.048c.331-1.84 1.776-3.125 3.7-3.211z"));

        map.put("star-filled2", new IconSpec(
                RED,
                "m8.243 7.34l-6.38.925l-.113.023a1 1 0 0 0-.44 1.684l4.622 4.499l-1.09 6.355l-.013.11a1 1 0 0 0 1.464.944l5.706-3l5.693 3l.1.046a1 1 0 0 0 1.352-1.1l-1.091-6.355l4.624-4.5l.078-.085a1 1 0 0 0-.633-1.62l-6.38-.926l-2.852-5.78a1 1 0 0 0-1.794 0z"));

        map.put("setting", new IconSpec(
                BLACK,
                "M10.325 4.317c.426-1.756 2.924-1.756 3.35 0a1.724 1.724 0 0 0 2.573 1.066c1.543-.94 3.31.826 2.37 2.37a1.724 1.724 0 0 0 1.065 2.572c1.756.426 1.756 2.924 0 3.35a1.724 1.724 0 0 0-1.066 2.573c.94 1.543-.826 3.31-2.37 2.37a1.724 1.724 0 0 0-2.572 1.065c-.426 1.756-2.924 1.756-3.35 0a1.724 1.724 0 0 0-2.573-1.066c-1.543.94-3.31-.826-2.37-2.37a1.724 1.724 0 0 0-1.065-2.572c-1.756-.426-1.756-2.924 0-3.35a1.724 1.724 0 0 0 1.066-2.573c-.94-1.543.826-3.31 2.37-2.37c1 .608 2.296.07 2.572-1.065 M9 12a3 3 0 1 0 6 0a3 3 0 0 0-6 0"));
        ICONS = Collections.unmodifiableMap(map);
    }

    /**
     * Creates an empty 24-unit view with scale 1; content and colour come later through
     * setContent, setFill or setIconName.
     */
    public VectorImageView() {
        this.path = new SVGPath();
        this.size = 24.0;
        this.nativeSize = 24.0;
        init();
    }

    /**
     * Parameter names are marked for FXMLLoader, which matches element attributes to them; fill is
     * always applied as a fill here, with no stroke set.
     */
    public VectorImageView(
            @NamedArg("content") String svgPath,
            @NamedArg("nativeSize") double nativeSize,
            @NamedArg("size") double size,
            @NamedArg("fill") Color fill) {

        this.path = new SVGPath();
        this.nativeSize = 24.0;
        this.size = 24.0;
        this.nativeSize = nativeSize;
        this.size = size;
        path.setContent(svgPath);
        path.setFill(fill);
        init();
    }

    /**
     * Clearing first leaves path as the only child; CENTER alignment keeps it centred because
     * scaleX and scaleY scale around the node's centre without changing the layout bounds that
     * StackPane positions.
     */
    private void init() {
        getChildren().clear();
        getChildren().add(path);
        setAlignment(Pos.CENTER);
        updateScale();
    }

    /**
     * Example: size 48 with nativeSize 24 gives scale 2.0, so a path drawn in a 24-unit box fills
     * the 48-pixel pane. Min, max and preferred sizes are all pinned to size so a parent layout
     * can neither stretch nor shrink the pane.
     */
    private void updateScale() {
        double scale = this.size / this.nativeSize;
        this.path.setScaleX(scale);
        this.path.setScaleY(scale);
        this.setMinWidth(this.size);
        this.setMinHeight(this.size);
        this.setMaxWidth(this.size);
        this.setMaxHeight(this.size);
        this.setPrefSize(this.size, this.size);
    }

    /**
     * Lookup ignores case and surrounding whitespace, so " Info " finds the info entry. A null
     * name throws NullPointerException from toLowerCase, and an unknown name throws
     * IllegalArgumentException before any state changes. The target size is kept and only
     * nativeSize changes, so the new icon is rescaled to the current size.
     */
    public final void setIconName(String name) {

        IconSpec spec = ICONS.get(name.toLowerCase().trim());

        if (spec == null) {
            throw new IllegalArgumentException("Unknown icon identifier: " + name);
        }

        // Must be set before the updateScale call at the end; taking it from the spec lets icons
        // drawn in different boxes share one target size.
        this.nativeSize = spec.getNativeSize();

        this.path.setContent(spec.getContent());
        this.path.setFill(spec.getColor());
        // Outlined icons are drawn as a rounded stroke without fill
        if (spec.isOutlined()) {
            this.path.setFill(Color.TRANSPARENT);
            this.path.setStroke(spec.getColor());
            this.path.setStrokeWidth(2);
            this.path.setStrokeLineCap(StrokeLineCap.ROUND);
            this.path.setStrokeLineJoin(StrokeLineJoin.ROUND);
        } else {
            // Clearing the stroke matters when a view switches from an outlined icon to a filled
            // one. It also sends later setIconColor calls to the fill branch.
            this.path.setFill(spec.getColor());
            this.path.setStroke(null);
        }

        this.iconName = name;
        updateScale();
    }

    public final String getIconName() {
        return this.iconName;
    }

    /**
     * Replaces only the path data; iconName, colours and nativeSize stay as they were. Path data
     * drawn in a different coordinate box therefore also needs setNativeSize.
     */
    public void setContent(String svgPath) {
        path.setContent(svgPath);
    }

    /**
     * Parses a CSS colour string through Color.web, which throws IllegalArgumentException on text
     * it cannot parse. The colour goes to the fill even when the current icon is outlined.
     */
    public void setFill(String cssColor) {
        path.setFill(Color.web(cssColor));
    }

    /**
     * Re-derives the scale from the stored nativeSize, so the order of calls to setSize and
     * setNativeSize does not matter.
     */
    public void setSize(double size) {
        this.size = size;
        updateScale();
    }

    public double getSize() {
        return size;
    }

    public void setNativeSize(double nativeSize) {
        this.nativeSize = nativeSize;
        updateScale();
    }

    /**
     * A non-null stroke marks an outlined icon set by setIconName, so the colour goes to the
     * stroke and the transparent fill stays. Views built from raw path data, or holding filled
     * icons, have no stroke, so their fill is recoloured.
     */
    public void setIconColor(Color color) {
        if (path.getStroke() != null) {
            path.setStroke(color);
        } else {
            path.setFill(color);
        }
    }

    /**
     * Uses a default target size of 24 pixels.
     */
    public static VectorImageView fromName(String name) {
        return fromName(name, 24);
    }

    /**
     * The spec is looked up here so the constructor gets its content, native size and colour.
     * setIconName then repeats the lookup to apply the outline styling and record the name, so an
     * unknown name throws before any view is created.
     */
    public static VectorImageView fromName(String name, double size) {

        IconSpec spec = ICONS.get(name.toLowerCase().trim());

        if (spec == null) {
            throw new IllegalArgumentException("Unknown icon identifier: " + name);
        }

        VectorImageView view = new VectorImageView(
                spec.getContent(),
                spec.getNativeSize(),
                size,
                spec.getColor());
        view.setIconName(name);
        return view;
    }

    /**
     * Builds a throwaway view and snapshots it without adding it to a scene. The transparent fill
     * keeps the pixels outside the shape clear, and the null target lets snapshot allocate a new
     * image. Like any JavaFX snapshot, this must run on the FX application thread.
     */
    public static Image toImage(String name, int size) {

        VectorImageView view = fromName(name, size);

        SnapshotParameters params = new SnapshotParameters();
        params.setFill(Color.TRANSPARENT);

        return view.snapshot(params, null);
    }
}
