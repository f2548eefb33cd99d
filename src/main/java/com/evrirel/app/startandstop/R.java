package com.evrirel.app.startandstop;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int activityfadein=0x7f040000;
        public static final int activityfadeout=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int gris_background=0x7f050000;
        public static final int gris_texto_btn=0x7f050001;
        public static final int gris_texto_shadow_btn=0x7f050002;
        public static final int rojo_texto=0x7f050003;
        public static final int rojo_texto_shadow=0x7f050004;
        public static final int gris_elementos_lista=0x7f050005;
        public static final int gris_fondo_lista=0x7f050006;
        public static final int gris_separadores_lista=0x7f050007;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int background_gradient=0x7f020000;
        public static final int barra_gradient=0x7f020001;
        public static final int boton_info_bateria=0x7f020002;
        public static final int boton_off=0x7f020003;
        public static final int boton_on=0x7f020004;
        public static final int boton_push=0x7f020005;
        public static final int boton_start_stop=0x7f020006;
        public static final int boton_stop_on=0x7f020007;
        public static final int boton_stop_push=0x7f020008;
        public static final int boton_super_save_on=0x7f020009;
        public static final int boton_super_save_pushed=0x7f02000a;
        public static final int btn_start_stop_selector=0x7f02000b;
        public static final int buttons_off=0x7f02000c;
        public static final int buttons_push=0x7f02000d;
        public static final int foto_redonda_shape=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int ic_launcher_lista=0x7f020010;
        public static final int icono_lista=0x7f020011;
        public static final int icono_lista_es=0x7f020012;
        public static final int info=0x7f020013;
        public static final int info_big=0x7f020014;
        public static final int logo_audi=0x7f020015;
        public static final int rayo_gris=0x7f020016;
        public static final int rayo_rojo=0x7f020017;
        public static final int refresh=0x7f020018;
        public static final int salir=0x7f020019;
        public static final int splash_screen=0x7f02001a;
    }
    public static final class id {
        public static final int btnClose=0x7f0a0015;
        public static final int btnStartStop=0x7f0a0003;
        public static final int btnStop=0x7f0a0021;
        public static final int btnSuperSave=0x7f0a0005;
        public static final int copyright=0x7f0a001f;
        public static final int imgGestor=0x7f0a0012;
        public static final int imgIcono=0x7f0a0023;
        public static final int imgInfo=0x7f0a0013;
        public static final int imgInfoBig=0x7f0a0016;
        public static final int imgLista=0x7f0a0011;
        public static final int imgRayo=0x7f0a0007;
        public static final int imgRefresh=0x7f0a0024;
        public static final int imgSplash=0x7f0a0029;
        public static final int imglogoAudi=0x7f0a0001;
        public static final int listaProcesos=0x7f0a0026;
        public static final int scrollView1=0x7f0a0014;
        public static final int separador=0x7f0a0025;
        public static final int tableLayout1=0x7f0a0009;
        public static final int tableRow1=0x7f0a0000;
        public static final int tableRow2=0x7f0a0002;
        public static final int tableRow4=0x7f0a000a;
        public static final int tableRow5=0x7f0a000d;
        public static final int tableRow6=0x7f0a0010;
        public static final int tableRow7=0x7f0a0004;
        public static final int tableRow8=0x7f0a0008;
        public static final int timeBatterySaved=0x7f0a000c;
        public static final int timeRemaining=0x7f0a000f;
        public static final int txtAppName=0x7f0a0017;
        public static final int txtBatterySaved=0x7f0a000b;
        public static final int txtDialogoKillApp=0x7f0a0020;
        public static final int txtLegal1=0x7f0a001e;
        public static final int txtNombreProceso=0x7f0a0027;
        public static final int txtP1=0x7f0a0018;
        public static final int txtP2=0x7f0a0019;
        public static final int txtP3=0x7f0a001a;
        public static final int txtP4=0x7f0a001b;
        public static final int txtP5=0x7f0a001c;
        public static final int txtP6=0x7f0a001d;
        public static final int txtRmaining=0x7f0a000e;
        public static final int txtSuperSave=0x7f0a0006;
        public static final int txtTiempoProceso=0x7f0a0028;
        public static final int txtdialogoSuperSave=0x7f0a0022;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int dialogo_info=0x7f030001;
        public static final int dialogo_info_start_stop=0x7f030002;
        public static final int dialogo_kill_app=0x7f030003;
        public static final int dialogo_super_save=0x7f030004;
        public static final int list_procesos=0x7f030005;
        public static final int list_row_proceso=0x7f030006;
        public static final int splash=0x7f030007;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int audiAppName=0x7f070001;
        public static final int batterySaved=0x7f07000b;
        public static final int cargando=0x7f070004;
        public static final int contentDescription=0x7f070002;
        public static final int descripcionNotificacion=0x7f070008;
        public static final int dialogCopyright=0x7f070013;
        public static final int dialogoInfoP1=0x7f07000d;
        public static final int dialogoInfoP2=0x7f07000e;
        public static final int dialogoInfoP3=0x7f07000f;
        public static final int dialogoInfoP4=0x7f070010;
        public static final int dialogoInfoStartStop1=0x7f070014;
        public static final int dialogoInfoStartStop2=0x7f070015;
        public static final int dialogoInfoStartStop3=0x7f070016;
        public static final int dialogoKillApp=0x7f070011;
        public static final int dialogoSuperSave=0x7f070012;
        public static final int espere=0x7f070005;
        public static final int gestor=0x7f07000a;
        public static final int remaining=0x7f07000c;
        public static final int servicio=0x7f070006;
        public static final int superSave=0x7f070009;
        public static final int textoLegal=0x7f070017;
        public static final int tituloNotificacion=0x7f070007;
        public static final int urlAudi=0x7f070003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int textos=0x7f080002;
        public static final int textosSmall=0x7f080003;
    }
}
