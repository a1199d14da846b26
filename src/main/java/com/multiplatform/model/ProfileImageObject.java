package com.multiplatform.model;

import java.io.File;

/**
 * One photo slot of a profile update: a new local file, or the link of a photo the server keeps;
 * delete_flag "1" marks an empty slot.
 */
public class ProfileImageObject {
    public boolean is_file = false;
    public String image_path = "";
    public String image_link = "";
    public String delete_flag = "0";
    public File image_file;
}
