package com.ixvonor.ncut;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int gray=0x7f050001;
        public static final int orange=0x7f050000;
    }
    public static final class drawable {
        public static final int blank=0x7f020000;
        public static final int bluetooth0=0x7f020001;
        public static final int bluetooth1=0x7f020002;
        public static final int empty=0x7f020003;
        public static final int gps0=0x7f020004;
        public static final int gps1=0x7f020005;
        public static final int graydot=0x7f020006;
        public static final int homescreen=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int lockscr=0x7f020009;
        public static final int network=0x7f02000a;
        public static final int network2g=0x7f02000b;
        public static final int network3g=0x7f02000c;
        public static final int plane0=0x7f02000d;
        public static final int plane1=0x7f02000e;
        public static final int remove=0x7f02000f;
        public static final int rotate0=0x7f020010;
        public static final int rotate1=0x7f020011;
        public static final int silent0=0x7f020012;
        public static final int silent1=0x7f020013;
        public static final int wifi0=0x7f020014;
        public static final int wifi1=0x7f020015;
    }
    public static final class id {
        public static final int NCutDialogBtn01=0x7f070003;
        public static final int NCutDialogBtn02=0x7f070004;
        public static final int NCutDialogBtn03=0x7f070005;
        public static final int NCutDialogBtn04=0x7f070006;
        public static final int NCutDialogBtn05=0x7f070007;
        public static final int NCutDialogBtn06=0x7f070008;
        public static final int NCutDialogBtn07=0x7f070009;
        public static final int NCutDialogBtn08=0x7f07000a;
        public static final int NCutDialogBtn09=0x7f07000b;
        public static final int NCutDialogBtn10=0x7f07000c;
        public static final int NCutLinLyt=0x7f070002;
        public static final int cbIcon=0x7f070000;
        public static final int gridView=0x7f070001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int ncut=0x7f030001;
        public static final int ncut_select=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
    public static final class xml {
        public static final int device_admin_ncut=0x7f040000;
    }
}
