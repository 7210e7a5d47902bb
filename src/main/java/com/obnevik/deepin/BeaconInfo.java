package com.obnevik.deepin;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

/** A beacon a player's belt runs on: where it stands, its pyramid level and its dimension. */
public record BeaconInfo(class_2338 pos, int power, class_5321<class_1937> dimension) {}
