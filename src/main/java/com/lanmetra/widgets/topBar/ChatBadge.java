package com.lanmetra.widgets.topBar;

/**
 * Number of unread chat messages shown on the top bar's chat button.
 */
public final class ChatBadge {
    /**
     * volatile: set from any thread and read on the main thread.
     */
    private static volatile int badgeNumber = 0;

    private ChatBadge() {
    }

    public static int getBadgeNumber() {
        return badgeNumber;
    }

    public static void updateBadgeNumber(int number) {
        badgeNumber = number;
        // Safe from any thread; 0 or less shows no chat item.
        TopBarMenuUtil.refreshMenu();
    }
}
