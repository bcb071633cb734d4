package zenrotro.stickermaker.activity;

import zenrotro.stickermaker.adapter.DashboardCallbacks;

public final class DashboardClickHandler implements DashboardCallbacks.DashboardCallback {
    public final DashboardActivity activity;

    public DashboardClickHandler(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }
}
