package com.multiplatform.cheshmak;

/**
 * Archives the current person's chat topic; reads currentPerson at run time, not when scheduled.
 */
class DelayedChatArchive implements Runnable {
    final RewardEarnedListener listener;

    DelayedChatArchive(RewardEarnedListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        listener.loader.homeActivity.chatHelper.archiveTopic(listener.loader.homeActivity.currentPerson.chatid, true);
    }
}
