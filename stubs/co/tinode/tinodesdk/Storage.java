/*
 * Stand-in for the Tinode chat SDK's Storage (not served): the app's local store that the client
 * keeps the signed-in user id and the known topics in, so that they outlive the process.
 */
package co.tinode.tinodesdk;

import java.util.Collection;

public interface Storage {
    String getMyUid();

    void setMyUid(String uid);

    /** Names of the topics kept by topicUpdate. */
    Collection<String> topicNames();

    /** Keeps the topic. */
    boolean topicUpdate(Topic topic);

    /** Forgets the user and the topics. */
    void logout();
}
