package com.sydato.android.app.fragment;

import android.support.v4.app.Fragment;

import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

/**
 * A screen of a guide's module.
 */
public class ModuleFragment extends Fragment {

    public Guide getGuide() {
        return GlobalsUtil.GUIDE;
    }
}
