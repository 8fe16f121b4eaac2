/*
 * Draws a square map centred on the player, mapSize blocks wide, with chunks coloured by whether
 * their key is in the explored set read from the world's work copy. Setters store the building
 * size, the player and the build position; refresh, setBuildPosition and setRotationBuild then
 * recompute the map size, tell the listener about size changes and unexplored chunks under the
 * footprint, and redraw. Sizes and positions are in blocks, and chunks are 16 blocks square.
 */
package com.calrovan.project.apps.buildings.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calrovan.project.leveldb.LeveldbLib;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import unnamed.WorldItem;

/**
 * Map of the world around the player: explored chunks (those the world's database holds) in green,
 * unexplored ones in grey, the player as a red dot and the building's footprint, turned by its
 * rotation, in blue with a line to its front. The build position is the footprint's corner with the
 * smallest x and z before turning; the building turns about its centre.
 */
public class MiniMap extends View {

    /**
     * onSizeChanged gets the map width in blocks; onUnexplored gets whether to warn, whether any
     * chunk under the footprint is unexplored, and the comma-separated chunk origins.
     */
    public interface OnCalkMapListener {
        void onSizeChanged(int mapSize);

        void onUnexplored(boolean isBuildSectionVisible, boolean hasUnexplored, String sectionName);
    }

    public interface OnUnexploredListener {
        void onUnexplored(String territoryInfo, int territoryCount);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Explored chunks as packed keys, chunk x in the high 32 bits and chunk z in the low 32; empty
     * until the first reloading refresh.
     */
    private Set<Long> chunks = new HashSet<>();
    private OnCalkMapListener listener;
    /**
     * Cleared when a listener is set, so the new listener hears the current size at least once.
     */
    private boolean sizeReported;
    /**
     * mapSize is the width of the shown area in blocks, starting at 64 until the first update.
     */
    private int sizeX, sizeZ, playerX, playerZ, xBuild, zBuild, rotation, mapSize = 64;

    public MiniMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBuildingSize(int sizeX, int sizeZ) {
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
    }

    public void setPlayerPosition(int x, int z) {
        playerX = x;
        playerZ = z;
    }

    public void setBuild(int x, int z, int rotation) {
        xBuild = x;
        zBuild = z;
        this.rotation = rotation;
    }

    public void setOnCalkMap(OnCalkMapListener listener) {
        this.listener = listener;
        // The new listener has not heard any size yet.
        sizeReported = false;
    }

    public int getXBuild() {
        return xBuild;
    }

    public int getZBuild() {
        return zBuild;
    }

    /**
     * Narrowed to short for callers that take one; angles from -90 to 180 fit without loss.
     */
    public short getRotationBuild() {
        return (short) rotation;
    }

    public int getRotationBuildInt() {
        return rotation;
    }

    public void setBuildPosition(Supplier<? extends Activity> activity, int x, int z) {
        xBuild = x;
        zBuild = z;
        // A moved building always runs with warn on, so the listener may warn about unexplored
        // land under the new spot.
        update(activity, true);
    }

    public void setRotationBuild(Supplier<? extends Activity> activity, int rotation) {
        this.rotation = rotation;
        update(activity, true);
    }

    /**
     * reload reads the explored chunks again from the work copy of the chosen world; warn lets a
     * footprint over unexplored land raise the listener's warning while the map is shown. The
     * listener hears nothing once the activity is gone.
     */
    public void refresh(Supplier<? extends Activity> activity, boolean reload, boolean warn) {
        if (reload) {
            // The whole set is replaced, so chunks explored since the last reload show up only
            // after a refresh with reload true.
            chunks = LeveldbLib.chunks(WorldItem.getTempDir());
        }
        update(activity, warn);
    }

    /**
     * Checks any position against the current size and rotation without moving the building or
     * redrawing, and reports the unexplored chunk origins and their count.
     */
    public void checkUnexplored(OnUnexploredListener listener, int x, int z) {
        List<String> unexplored = unexplored(x, z);
        listener.onUnexplored(String.join(", ", unexplored), unexplored.size());
    }

    private void update(Supplier<? extends Activity> activity, boolean warn) {
        // Blocks needed from the player to the far side of the building. For the player at (0, 0),
        // the build at (40, 10) and a 20×10 building, reach = max(40, 10) + max(20, 10) = 60.
        int reach = Math.max(Math.abs(xBuild - playerX), Math.abs(zBuild - playerZ)) + Math.max(sizeX, sizeZ);
        // Twice the reach, rounded up to a multiple of 16 and at least 64, so both the player and
        // the building fit on the map: with reach 60, (120 + 31) / 16 * 16 = 144 blocks.
        int size = Math.max(64, (2 * reach + 31) / 16 * 16);
        // A null from the supplier means the activity is gone; the listener is skipped, but the
        // new size is still stored and a redraw requested.
        if (listener != null && activity.get() != null) {
            // Size is reported only when it changes or when the listener has not yet heard one, so
            // repeated updates at the same size stay quiet.
            if (size != mapSize || !sizeReported) {
                listener.onSizeChanged(size);
                sizeReported = true;
            }
            List<String> unexplored = unexplored(xBuild, zBuild);
            // The first argument is true only when warnings are asked for and the view and all its
            // ancestors are visible; the second says whether any chunk is unexplored.
            listener.onUnexplored(warn && isShown(), !unexplored.isEmpty(), String.join(", ", unexplored));
        }
        // Stored after the comparison above, so the size check compares against the previous
        // value.
        mapSize = size;
        invalidate();
    }

    /**
     * The footprint at (x, z): {minX, minZ, maxX, maxZ}.
     */
    private int[] footprint(int x, int z) {
        // Only quarter turns swap the sides; 0 and 180 keep the building's own width and depth.
        boolean turned = rotation == 90 || rotation == -90;
        int width = turned ? sizeZ : sizeX, depth = turned ? sizeX : sizeZ;
        // Turns about the building's centre while (x, z) stays the corner with the smallest x and
        // z of the unturned footprint. For (100, 200) and a 20×10 building at 90 degrees, width 10
        // and depth 20 give minX = 100 + 10 - 5 = 105, minZ = 200 + 5 - 10 = 195, so {105, 195,
        // 114, 214}, centred on (110, 205) as unturned.
        int minX = x + sizeX / 2 - width / 2, minZ = z + sizeZ / 2 - depth / 2;
        // Maxima are inclusive block coordinates, hence the minus 1.
        return new int[]{minX, minZ, minX + width - 1, minZ + depth - 1};
    }

    private List<String> unexplored(int x, int z) {
        int[] area = footprint(x, z);
        List<String> names = new ArrayList<>();
        // floorDiv maps negative blocks to the right chunk: block -5 lies in chunk -1, where plain
        // division would give 0. Every chunk the footprint touches, even by one block, is checked.
        for (int cx = Math.floorDiv(area[0], 16); cx <= Math.floorDiv(area[2], 16); cx++) {
            for (int cz = Math.floorDiv(area[1], 16); cz <= Math.floorDiv(area[3], 16); cz++) {
                if (!isExplored(cx, cz)) {
                    // Each name is the chunk's origin block, so chunk (-1, 2) is listed as (-16,
                    // 32).
                    names.add("(" + cx * 16 + ", " + cz * 16 + ")");
                }
            }
        }
        return names;
    }

    private boolean isExplored(int cx, int cz) {
        // The mask keeps a negative cz from sign-extending over cx's bits: cx 1 and cz -1 give
        // 0x1FFFFFFFF. Lookups match only keys packed the same way.
        return chunks.contains((long) cx << 32 | cz & 0xffffffffL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The view is always square, with its height forced to the width it is given.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pixels per block: a 288-pixel view over 144 blocks gives 2.
        float scale = (float) getWidth() / mapSize;
        // Block coordinates of the map's top-left corner, so the player sits at the centre.
        int left = playerX - mapSize / 2, top = playerZ - mapSize / 2;
        paint.setStyle(Paint.Style.FILL);
        // Starts at the chunk holding the left edge, which may begin off screen, and stops at the
        // first chunk starting past the right edge, so partly visible chunks are drawn too.
        for (int cx = Math.floorDiv(left, 16); cx * 16 < left + mapSize; cx++) {
            for (int cz = Math.floorDiv(top, 16); cz * 16 < top + mapSize; cz++) {
                paint.setColor(isExplored(cx, cz) ? Color.rgb(76, 175, 80) : Color.rgb(97, 97, 97));
                // Each chunk is drawn 15 blocks wide, which leaves a one-block gap between
                // neighbours.
                canvas.drawRect((cx * 16 - left) * scale, (cz * 16 - top) * scale,
                        (cx * 16 + 15 - left) * scale, (cz * 16 + 15 - top) * scale, paint);
            }
        }
        int[] area = footprint(xBuild, zBuild);
        paint.setColor(Color.argb(200, 33, 150, 243));
        // One is added to the inclusive maxima so that the last row and column of blocks are
        // filled.
        canvas.drawRect((area[0] - left) * scale, (area[1] - top) * scale,
                (area[2] + 1 - left) * scale, (area[3] + 1 - top) * scale, paint);
        // The footprint's centre in blocks, which stays the same under rotation.
        float centerX = (area[0] + area[2] + 1) / 2f, centerZ = (area[1] + area[3] + 1) / 2f;
        double angle = Math.toRadians(rotation);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        // The facing line runs from the centre along (-sin, cos) of the rotation: 0 degrees points
        // toward +z (down on screen) and 90 toward -x (left). Its length is half the footprint's z
        // extent.
        canvas.drawLine((centerX - left) * scale, (centerZ - top) * scale,
                (float) (centerX - left - Math.sin(angle) * (area[3] - area[1] + 1) / 2) * scale,
                (float) (centerZ - top + Math.cos(angle) * (area[3] - area[1] + 1) / 2) * scale, paint);
        paint.setColor(Color.RED);
        // The radius is at least 4 pixels, so the player stays visible on large maps where a block
        // is smaller than a pixel.
        canvas.drawCircle((playerX - left) * scale, (playerZ - top) * scale, Math.max(4, 2 * scale), paint);
    }
}
