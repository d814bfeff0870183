/*
 * Holds one air waybill record with its statuses, up to three flight legs, airport details,
 * timings, charge lines and attachment and discrepancy flags. Second and third leg fields carry
 * the _2 and _3 suffixes, while first-leg fields carry no suffix. Fields are boxed and null until
 * set, except StatusColor and ConnectingFlightCount, which are primitive ints and start at 0.
 */
package com.lordalio.datahub.datamodel;

public class AwbResultData {
    public Integer ID;
    public String AWBCode;
    public Integer SeqNo;
    public Integer RefNumber;
    public Integer MainNotificationID;
    public Integer AlertNotificationType;
    public String CustomerName;
    public String ConsigneeName;
    public String CreateDate;
    public String Status;
    public String InspStatus;
    public String QCStatus;
    public String PhtStatus;
    /**
     * Primitive int, so an unset value reads as 0, unlike the String MonitorStatusColor.
     */
    public int StatusColor;
    public String WebStatus;
    public String OrderStatus;
    public String CutoffDate;
    public String CutoffTime;
    public String AWBRequiredContainers;
    public Integer CurrentDiscrepancyExists;
    public String MonitorStatus;
    public String MonitorStatusColor;
    public String WebTracking;
    public String FlightDate;
    public String FlightTime;
    public String FlightNo;
    public String FlightCode;
    public String ICAOCode;
    public String AirlineName;
    public String AirlineCode;
    public String AirlineICAOCode;
    public Integer AirlineID;
    public String DestinationAirportName;
    public String DestinationAirportCity;
    public String DestinationAirportCode;
    public String DestinationAirportICAOCode;
    public Integer DestinationAirportID;
    public String DepartureAirportName;
    public String DepartureAirportCity;
    public String DepartureAirportCode;
    public String DepartureAirportICAOCode;
    public String ArrivalDateTime;
    public String WarehouseName;
    public Integer TotalQty;
    public Integer Skids;
    /**
     * ConnectingFlightCount starts at 0, while the HasConnectingFlight flag below stays null until
     * set.
     */
    public int ConnectingFlightCount;
    public Integer HasConnectingFlight;
    /**
     * Scheduled and actual departure and arrival for flights 1 to 3 are kept as Strings, so
     * comparing them needs parsing first.
     */
    public String Flight1DepartureScheduled;
    public String Flight1DepartureTime;
    public String Flight2DepartureScheduled;
    public String Flight2DepartureTime;
    public String Flight3DepartureScheduled;
    public String Flight3DepartureTime;
    public String Flight1ArrivalScheduled;
    public String Flight1ArrivalTime;
    public String Flight2ArrivalScheduled;
    public String Flight2ArrivalTime;
    public String Flight3ArrivalScheduled;
    public String Flight3ArrivalTime;
    public Integer AirWayBillID;
    public String AirWayBillNo;
    public String ShipperPONo;
    /**
     * Second-leg flight fields; the matching third-leg group follows with the _3 suffix.
     */
    public String AirlineName_2;
    public String FlightNo_2;
    public String FlightCode_2;
    public String FlightDate_2;
    public Integer AirlineID_2;
    public String AirlineCode_2;
    public String AirlineICAOCode_2;
    public String FlightTime_2;
    public String Timezone_2;
    public String ArrivalTime_2;
    public String AirlineName_3;
    public String FlightNo_3;
    public String FlightCode_3;
    public String FlightDate_3;
    public Integer AirlineID_3;
    public String AirlineCode_3;
    public String AirlineICAOCode_3;
    public String FlightTime_3;
    public String Timezone_3;
    public String ArrivalTime_3;
    /**
     * A String rather than a number, so it must be parsed before any arithmetic.
     */
    public String PassedTimePercent;
    public Float AverageRating;
    public String AirportCode_2;
    public String AirportICAOCode_2;
    public String AirportName_2;
    public String ICAOCode_2;
    public String FaDepDate;
    public String FaArrDate;
    public String FaArrDateWithoutGMT;
    public String DestArrivalTime;
    public String FaIdent;
    /**
     * One AirOrderCharges entry per charge line; null when no charges were set.
     */
    public AirOrderCharges[] OrderCharges;
    public String ArrivalTime;
    public String TripTime;
    public String AirportName_3;
    public String AirportCode_3;
    public String AirportICAOCode_3;
    public Integer AirportID_3;
    public String ICAOCode_3;
    public String SealNumber;
    public String Timezone_Dep;
    public String Timezone_Dest;
    public String GoUnitNumbers;
    /**
     * Boxed Boolean, like the AddFakeFlights and Passenger fields below, so unboxing an unset
     * value throws NullPointerException.
     */
    public Boolean GroundShipping;

    public Integer TripExists;
    public Integer UnreadMessageCount;
    public Integer TemperatureAvg;

    public String BOLNos;
    public Integer FlightCount;

    /**
     * Attachment and discrepancy markers are Integers, not Booleans, and stay null until set.
     */
    public Integer ShippingAttachmentsExist;
    public Integer QCAttachmentsExist;
    public Integer FinancialAttachmentsExist;
    public Integer DiscrepancyExists;
    public Boolean AddFakeFlights;
    public Boolean AddFakeFlights_2;
    public Boolean AddFakeFlights_3;
    public Boolean Passenger;
    public Boolean Passenger_2;
    public Boolean Passenger_3;
    public String EscortName1;
    public String EscortName2;
    public String EscortName3;
    public Integer IsBillToParty;
    /**
     * AirportID_2 and AirportID sit here, apart from the other leg fields, while AirportID_3
     * appears with the third-leg airport group.
     */
    public Integer AirportID_2;
    public Integer AirportID;
}
