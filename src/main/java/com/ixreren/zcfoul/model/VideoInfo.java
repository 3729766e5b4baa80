package com.ixreren.zcfoul.model;

import java.io.Serializable;

//Schedule_Calendar's list element; nothing reads its members
public class VideoInfo implements Serializable {
}
