package com.welrovio.vpn_status;

public class IServiceStatus$_Parcel {
}
