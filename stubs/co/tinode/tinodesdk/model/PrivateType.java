/*
 * Stand-in for the Tinode chat SDK's model.PrivateType (not served): a user's private data about a
 * topic, e.g. "arch" (archived).
 */
package co.tinode.tinodesdk.model;

import java.util.HashMap;

public class PrivateType extends HashMap<String, Object> {
}
