/* Stand-in for PiracyChecker's PirateApp (com.github.javiersantos.piracychecker.enums): a detected pirate app; the stand-in never reports one. */
package com.github.javiersantos.piracychecker.enums;

public class PirateApp {
}
