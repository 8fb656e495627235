/*
 * Static mutable holders shared by the whole process: full-page and icon ad lists in remote and
 * database forms, a Uri, a flag and a position. Access is not synchronized.
 */
package com.daltevex.internetspeedmeter.allads;

import android.net.Uri;

import java.util.ArrayList;

public class Constantsfull {

    public static ArrayList<AppModelFullpage> lista = new ArrayList<>();
    public static ArrayList<AppModelFullpage> listadb = new ArrayList<>();
    public static ArrayList<AppModelicon> listicona = new ArrayList<>();
    public static ArrayList<AppModelicon> listiconadb = new ArrayList<>();


    public static Uri uri = null;

    public static boolean addss = false;
    public static int pos = 0;

}
