// Stand-in for the Wi-Fi camera kit's menu profile: the camera's setting choices (names and indexes) read from its menu reply.
package com.tortetec.util;

import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.nvtkit.ak;

import java.util.ArrayList;
import java.util.List;

public class ProfileItem {
    public static final ArrayList<String> list_capturesize = new ArrayList<>();
    public static final ArrayList<String> list_capturesize_index = new ArrayList<>();
    public static final ArrayList<String> list_movie_rec_size = new ArrayList<>();
    public static final ArrayList<String> list_movie_rec_size_index = new ArrayList<>();
    public static final ArrayList<String> list_cyclic_rec = new ArrayList<>();
    public static final ArrayList<String> list_cyclic_rec_index = new ArrayList<>();
    public static final ArrayList<String> list_movie_gsensor_sens = new ArrayList<>();
    public static final ArrayList<String> list_movie_gsensor_sens_index = new ArrayList<>();
    public static final ArrayList<String> list_parkgsensor = new ArrayList<>();
    public static final ArrayList<String> list_parkgsensor_index = new ArrayList<>();
    public static final ArrayList<String> list_videoresolution = new ArrayList<>();
    public static final ArrayList<String> list_videoresolution_index = new ArrayList<>();

    public ProfileItem() {
        get_pofile();
    }

    public void get_pofile() {
        String reply = ak.a(NVTKitModel.commandUrl(NVTKitModel.CMD_MENU, null, null));
        ParseResult menu = reply == null ? new ParseResult() : ak.b(reply);
        fill(menu, "1002", list_capturesize, list_capturesize_index);
        fill(menu, "2002", list_movie_rec_size, list_movie_rec_size_index);
        fill(menu, "2003", list_cyclic_rec, list_cyclic_rec_index);
        fill(menu, "2011", list_movie_gsensor_sens, list_movie_gsensor_sens_index);
        fill(menu, "8005", list_parkgsensor, list_parkgsensor_index);
        fill(menu, "2010", list_videoresolution, list_videoresolution_index);
    }

    private static void fill(ParseResult menu, String cmd, ArrayList<String> names, ArrayList<String> indexes) {
        List<String[]> options = menu.getMenuOptions(cmd);
        synchronized (names) {
            names.clear();
            indexes.clear();
            for (String[] option : options) {
                indexes.add(option[0]);
                names.add(option[1]);
            }
        }
    }
}
