/*
 * Implements the dashboard adapter's callback interface and keeps a public reference to the
 * DashboardActivity it was created for.
 */
package zenrotro.stickermaker.activity;

import zenrotro.stickermaker.adapter.DashboardAdapter;

public final class DashboardClickHandler implements DashboardAdapter.DashboardCallback {
    public final DashboardActivity activity;

    public DashboardClickHandler(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }
}
