package com.lanletix.uhf.model;

import com.daltavel.api.cls.Reader;

import java.util.List;

/** Stand-in for the vendor SDK's description of an inventory run. */
public class InventoryParams {
    public int[] ants;
    public InventoryMode inventoryMode;
    public Reader.IT_MODE smartMode;
    public int option;
    public short timeout;
    public boolean isReadTid;
    public String accessPwd;
    public Reader.BackReadOption backReadOption;

    /** The GPO demo: its mode (1 to 4), the authorised EPCs, the chosen outputs and their time. */
    public int gpoDemoMode;
    public List<String> gpoDemoAuthorTags;
    public boolean gpodemo1;
    public boolean gpodemo2;
    public boolean gpodemo3;
    public boolean gpodemo4;
    public long gpodemotime;
}
