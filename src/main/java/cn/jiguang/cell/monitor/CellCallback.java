/*
 * One callback with no arguments; the listener must fetch any result itself.
 */
package cn.jiguang.cell.monitor;

/** Told by CellMonitor when its cells are collected (or when none can be). */
public interface CellCallback {
    void onCellsReady();
}
