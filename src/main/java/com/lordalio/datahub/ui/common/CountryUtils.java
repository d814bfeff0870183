/*
 * Builds a table of countries from an embedded JSON literal and offers lookups into it by
 * two-letter code and by position. getCountryData parses the literal with Gson into a new array,
 * and the other three methods take such an array as their first argument, so a caller typically
 * parses once and passes the same array to later calls. A position is simply the entry's place in
 * the literal, so an index returned by getIndexWithCountryCode can be handed to getSelectedName
 * for a display label or to getSelectedData for the entry itself. Nothing is cached between calls;
 * each method reads only its arguments and the constant string.
 */
package com.lordalio.datahub.ui.common;

import com.lordalio.datahub.datamodel.CountryDialogData;
import com.google.gson.Gson;

/**
 * Every member is static and the only field is a final string, so no instance or setup is needed
 * and calls do not depend on each other except through the array the caller passes along. Because
 * the lookup helpers take the array as a parameter, they work on any CountryDialogData array, not
 * only one produced by getCountryData, and they read nothing else from this class.
 */
public class CountryUtils {

    /**
     * A JSON array with one object per entry, each holding name, code2, code3, phoneCode and
     * imageUri. Most string values use single quotes, which strict JSON rejects but Gson's
     * fromJson(String) accepts because it parses leniently; the name containing an apostrophe is
     * double-quoted with escaped quotes instead. The keys must match field names in
     * CountryDialogData for Gson's default mapping, and a key with no matching field is skipped.
     * Every imageUri holds the same folder prefix. Several entries share a phoneCode, such as 1, 7
     * or 44, so phoneCode cannot identify one entry on its own.
     */
    private static final String countryList = "[{ \"name\": 'Afghanistan', \"code2\": 'AF', \"code3\": 'AFG', \"phoneCode\": 93, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Albania', \"code2\": 'AL', \"code3\": 'ALB', \"phoneCode\": 355, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Algeria', \"code2\": 'DZ', \"code3\": 'DZA', \"phoneCode\": 213, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'American Samoa', \"code2\": 'AS', \"code3\": 'ASM', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Andorra', \"code2\": 'AD', \"code3\": 'AND', \"phoneCode\": 376, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Angola', \"code2\": 'AO', \"code3\": 'AGO', \"phoneCode\": 244, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Anguilla', \"code2\": 'AI', \"code3\": 'AIA', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Antarctica', \"code2\": 'AQ', \"code3\": 'ATA', \"phoneCode\": 672, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Antigua and Barbuda', \"code2\": 'AG', \"code3\": 'ATG', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Argentina', \"code2\": 'AR', \"code3\": 'ARG', \"phoneCode\": 54, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Armenia', \"code2\": 'AM', \"code3\": 'ARM', \"phoneCode\": 374, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Aruba', \"code2\": 'AW', \"code3\": 'ABW', \"phoneCode\": 297, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Australia', \"code2\": 'AU', \"code3\": 'AUS', \"phoneCode\": 61, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Austria', \"code2\": 'AT', \"code3\": 'AUT', \"phoneCode\": 43, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Azerbaijan', \"code2\": 'AZ', \"code3\": 'AZE', \"phoneCode\": 994, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Bahamas', \"code2\": 'BS', \"code3\": 'BHS', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Bahrain', \"code2\": 'BH', \"code3\": 'BHR', \"phoneCode\": 973, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Bangladesh', \"code2\": 'BD', \"code3\": 'BGD', \"phoneCode\": 880, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Barbados', \"code2\": 'BB', \"code3\": 'BRB', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Belarus', \"code2\": 'BY', \"code3\": 'BLR', \"phoneCode\": 375, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Belgium', \"code2\": 'BE', \"code3\": 'BEL', \"phoneCode\": 32, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Belize', \"code2\": 'BZ', \"code3\": 'BLZ', \"phoneCode\": 501, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Benin', \"code2\": 'BJ', \"code3\": 'BEN', \"phoneCode\": 229, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Bermuda', \"code2\": 'BM', \"code3\": 'BMU', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Bhutan', \"code2\": 'BT', \"code3\": 'BTN', \"phoneCode\": 975, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Bolivia', \"code2\": 'BO', \"code3\": 'BOL', \"phoneCode\": 591, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Bosnia and Herzegowina', \"code2\": 'BA', \"code3\": 'BIH', \"phoneCode\": 387, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Botswana', \"code2\": 'BW', \"code3\": 'BWA', \"phoneCode\": 267, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Bouvet Island', \"code2\": 'BV', \"code3\": 'BVT', \"phoneCode\": 55, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Brazil', \"code2\": 'BR', \"code3\": 'BRA', \"phoneCode\": 55, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'British Indian Ocean Territory', \"code2\": 'IO', \"code3\": 'IOT', \"phoneCode\": 246, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Brunei Darussalam', \"code2\": 'BN', \"code3\": 'BRN', \"phoneCode\": 673, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Bulgaria', \"code2\": 'BG', \"code3\": 'BGR', \"phoneCode\": 359, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Burkina Faso', \"code2\": 'BF', \"code3\": 'BFA', \"phoneCode\": 226, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Burundi', \"code2\": 'BI', \"code3\": 'BDI', \"phoneCode\": 257, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Cambodia', \"code2\": 'KH', \"code3\": 'KHM', \"phoneCode\": 855, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Cameroon', \"code2\": 'CM', \"code3\": 'CMR', \"phoneCode\": 237, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Canada', \"code2\": 'CA', \"code3\": 'CAN', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Cape Verde', \"code2\": 'CV', \"code3\": 'CPV', \"phoneCode\": 238, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Cayman Islands', \"code2\": 'KY', \"code3\": 'CYM', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Central African Republic', \"code2\": 'CF', \"code3\": 'CAF', \"phoneCode\": 236, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Chad', \"code2\": 'TD', \"code3\": 'TCD', \"phoneCode\": 235, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Chile', \"code2\": 'CL', \"code3\": 'CHL', \"phoneCode\": 56, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'China', \"code2\": 'CN', \"code3\": 'CHN', \"phoneCode\": 86, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Christmas Island', \"code2\": 'CX', \"code3\": 'CXR', \"phoneCode\": 61, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Cocos (Keeling) Islands', \"code2\": 'CC', \"code3\": 'CCK', \"phoneCode\": 61, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Colombia', \"code2\": 'CO', \"code3\": 'COL', \"phoneCode\": 57, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Comoros', \"code2\": 'KM', \"code3\": 'COM', \"phoneCode\": 269, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Congo', \"code2\": 'CG', \"code3\": 'COG', \"phoneCode\": 242, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Congo,The DRC', \"code2\": 'CD', \"code3\": 'COD', \"phoneCode\": 243, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Cook Islands', \"code2\": 'CK', \"code3\": 'COK', \"phoneCode\": 682, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Costa Rica', \"code2\": 'CR', \"code3\": 'CRI', \"phoneCode\": 506, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": \"Cote D'ivoire\", \"code2\": 'CI', \"code3\": 'CIV', \"phoneCode\": 225, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Croatia', \"code2\": 'HR', \"code3\": 'HRV', \"phoneCode\": 385, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Cuba', \"code2\": 'CU', \"code3\": 'CUB', \"phoneCode\": 53, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Cyprus', \"code2\": 'CY', \"code3\": 'CYP', \"phoneCode\": 357, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Czech Republic', \"code2\": 'CZ', \"code3\": 'CZE', \"phoneCode\": 420, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Denmark', \"code2\": 'DK', \"code3\": 'DNK', \"phoneCode\": 45, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Djibouti', \"code2\": 'DJ', \"code3\": 'DJI', \"phoneCode\": 253, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Dominica', \"code2\": 'DM', \"code3\": 'DMA', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Dominican Republic', \"code2\": 'DO', \"code3\": 'DOM', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'East Timor', \"code2\": 'TP', \"code3\": 'TMP', \"phoneCode\": 670, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Ecuador', \"code2\": 'EC', \"code3\": 'ECU', \"phoneCode\": 593, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Egypt', \"code2\": 'EG', \"code3\": 'EGY', \"phoneCode\": 20, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'El Salvador', \"code2\": 'SV', \"code3\": 'SLV', \"phoneCode\": 503, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Equatorial Guinea', \"code2\": 'GQ', \"code3\": 'GNQ', \"phoneCode\": 240, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Eritrea', \"code2\": 'ER', \"code3\": 'ERI', \"phoneCode\": 291, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Estonia', \"code2\": 'EE', \"code3\": 'EST', \"phoneCode\": 372, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Ethiopia', \"code2\": 'ET', \"code3\": 'ETH', \"phoneCode\": 251, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Falkland Islands (Malvinas)', \"code2\": 'FK', \"code3\": 'FLK', \"phoneCode\": 500, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Faroe Islands', \"code2\": 'FO', \"code3\": 'FRO', \"phoneCode\": 298, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Fiji', \"code2\": 'FJ', \"code3\": 'FJI', \"phoneCode\": 679, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Finland', \"code2\": 'FI', \"code3\": 'FIN', \"phoneCode\": 358, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'France', \"code2\": 'FR', \"code3\": 'FRA', \"phoneCode\": 33, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'French Guiana', \"code2\": 'GF', \"code3\": 'GUF', \"phoneCode\": 594, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'French Polynesia', \"code2\": 'PF', \"code3\": 'PYF', \"phoneCode\": 689, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'French Southern Territories', \"code2\": 'TF', \"code3\": 'ATF', \"phoneCode\": 262, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Gabon', \"code2\": 'GA', \"code3\": 'GAB', \"phoneCode\": 241, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Gambia', \"code2\": 'GM', \"code3\": 'GMB', \"phoneCode\": 220, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Georgia', \"code2\": 'GE', \"code3\": 'GEO', \"phoneCode\": 995, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Germany', \"code2\": 'DE', \"code3\": 'DEU', \"phoneCode\": 49, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Ghana', \"code2\": 'GH', \"code3\": 'GHA', \"phoneCode\": 233, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Gibraltar', \"code2\": 'GI', \"code3\": 'GIB', \"phoneCode\": 350, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Greece', \"code2\": 'GR', \"code3\": 'GRC', \"phoneCode\": 30, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Greenland', \"code2\": 'GL', \"code3\": 'GRL', \"phoneCode\": 299, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Grenada', \"code2\": 'GD', \"code3\": 'GRD', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Guadeloupe', \"code2\": 'GP', \"code3\": 'GLP', \"phoneCode\": 590, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Guam', \"code2\": 'GU', \"code3\": 'GUM', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Guatemala', \"code2\": 'GT', \"code3\": 'GTM', \"phoneCode\": 502, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Guinea', \"code2\": 'GN', \"code3\": 'GIN', \"phoneCode\": 224, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Guinea-Bissau', \"code2\": 'GW', \"code3\": 'GNB', \"phoneCode\": 245, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Guyana', \"code2\": 'GY', \"code3\": 'GUY', \"phoneCode\": 592, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Haiti', \"code2\": 'HT', \"code3\": 'HTI', \"phoneCode\": 509, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Holy See (Vatican City State)', \"code2\": 'VA', \"code3\": 'VAT', \"phoneCode\": 379, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Honduras', \"code2\": 'HN', \"code3\": 'HND', \"phoneCode\": 504, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Hong Kong', \"code2\": 'HK', \"code3\": 'HKG', \"phoneCode\": 852, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Hungary', \"code2\": 'HU', \"code3\": 'HUN', \"phoneCode\": 36, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Iceland', \"code2\": 'IS', \"code3\": 'ISL', \"phoneCode\": 354, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'India', \"code2\": 'IN', \"code3\": 'IND', \"phoneCode\": 91, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Indonesia', \"code2\": 'ID', \"code3\": 'IDN', \"phoneCode\": 62, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Iran (Islamic Republic of)', \"code2\": 'IR', \"code3\": 'IRN', \"phoneCode\": 98, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Iraq', \"code2\": 'IQ', \"code3\": 'IRQ', \"phoneCode\": 964, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Ireland', \"code2\": 'IE', \"code3\": 'IRL', \"phoneCode\": 353, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Isle of Man', \"code2\": 'IM', \"code3\": 'IMN', \"phoneCode\": 44, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Israel', \"code2\": 'IL', \"code3\": 'ISR', \"phoneCode\": 972, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Italy', \"code2\": 'IT', \"code3\": 'ITA', \"phoneCode\": 39, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Jamaica', \"code2\": 'JM', \"code3\": 'JAM', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Japan', \"code2\": 'JP', \"code3\": 'JPN', \"phoneCode\": 81, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Jordan', \"code2\": 'JO', \"code3\": 'JOR', \"phoneCode\": 962, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Kazakhstan', \"code2\": 'KZ', \"code3\": 'KAZ', \"phoneCode\": 7, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Kenya', \"code2\": 'KE', \"code3\": 'KEN', \"phoneCode\": 254, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Kiribati', \"code2\": 'KI', \"code3\": 'KIR', \"phoneCode\": 686, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Korea,D.P.R.O', \"code2\": 'KP', \"code3\": 'PRK', \"phoneCode\": 850, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Korea,Republic of', \"code2\": 'KR', \"code3\": 'KOR', \"phoneCode\": 82, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Kuwait', \"code2\": 'KW', \"code3\": 'KWT', \"phoneCode\": 965, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Kyrgyzstan', \"code2\": 'KG', \"code3\": 'KGZ', \"phoneCode\": 996, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Laos', \"code2\": 'LA', \"code3\": 'LAO', \"phoneCode\": 856, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Latvia', \"code2\": 'LV', \"code3\": 'LVA', \"phoneCode\": 371, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Lebanon', \"code2\": 'LB', \"code3\": 'LBN', \"phoneCode\": 961, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Lesotho', \"code2\": 'LS', \"code3\": 'LSO', \"phoneCode\": 266, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Liberia', \"code2\": 'LR', \"code3\": 'LBR', \"phoneCode\": 231, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Libyan Arab Jamahiriya', \"code2\": 'LY', \"code3\": 'LBY', \"phoneCode\": 218, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Liechtenstein', \"code2\": 'LI', \"code3\": 'LIE', \"phoneCode\": 423, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Lithuania', \"code2\": 'LT', \"code3\": 'LTU', \"phoneCode\": 370, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Luxembourg', \"code2\": 'LU', \"code3\": 'LUX', \"phoneCode\": 352, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Macao', \"code2\": 'MO', \"code3\": 'MAC', \"phoneCode\": 853, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Macedonia', \"code2\": 'MK', \"code3\": 'MKD', \"phoneCode\": 389, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Madagascar', \"code2\": 'MG', \"code3\": 'MDG', \"phoneCode\": 261, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Malawi', \"code2\": 'MW', \"code3\": 'MWI', \"phoneCode\": 265, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Malaysia', \"code2\": 'MY', \"code3\": 'MYS', \"phoneCode\": 60, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Maldives', \"code2\": 'MV', \"code3\": 'MDV', \"phoneCode\": 960, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Mali', \"code2\": 'ML', \"code3\": 'MLI', \"phoneCode\": 223, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Malta', \"code2\": 'MT', \"code3\": 'MLT', \"phoneCode\": 356, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Marshall Islands', \"code2\": 'MH', \"code3\": 'MHL', \"phoneCode\": 692, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Martinique', \"code2\": 'MQ', \"code3\": 'MTQ', \"phoneCode\": 596, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Mauritania', \"code2\": 'MR', \"code3\": 'MRT', \"phoneCode\": 222, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Mauritius', \"code2\": 'MU', \"code3\": 'MUS', \"phoneCode\": 230, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Mayotte', \"code2\": 'YT', \"code3\": 'MYT', \"phoneCode\": 262, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Mexico', \"code2\": 'MX', \"code3\": 'MEX', \"phoneCode\": 52, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Micronesia, Federated States of', \"code2\": 'FM', \"code3\": 'FSM', \"phoneCode\": 691, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Moldova,Republic of', \"code2\": 'MD', \"code3\": 'MDA', \"phoneCode\": 373, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Monaco', \"code2\": 'MC', \"code3\": 'MCO', \"phoneCode\": 377, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Mongolia', \"code2\": 'MN', \"code3\": 'MNG', \"phoneCode\": 976, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Montenegro', \"code2\": 'ME', \"code3\": 'MNE', \"phoneCode\": 382, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Montserrat', \"code2\": 'MS', \"code3\": 'MSR', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Morocco', \"code2\": 'MA', \"code3\": 'MAR', \"phoneCode\": 212, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Mozambique', \"code2\": 'MZ', \"code3\": 'MOZ', \"phoneCode\": 258, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Myanmar', \"code2\": 'MM', \"code3\": 'MMR', \"phoneCode\": 95, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Namibia', \"code2\": 'NA', \"code3\": 'NAM', \"phoneCode\": 264, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Nauru', \"code2\": 'NR', \"code3\": 'NRU', \"phoneCode\": 674, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Nepal', \"code2\": 'NP', \"code3\": 'NPL', \"phoneCode\": 977, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Netherlands', \"code2\": 'NL', \"code3\": 'NLD', \"phoneCode\": 31, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Netherlands Antilles', \"code2\": 'AN', \"code3\": 'ANT', \"phoneCode\": 599, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'New Caledonia', \"code2\": 'NC', \"code3\": 'NCL', \"phoneCode\": 687, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'New Zealand', \"code2\": 'NZ', \"code3\": 'NZL', \"phoneCode\": 64, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Nicaragua', \"code2\": 'NI', \"code3\": 'NIC', \"phoneCode\": 505, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Niger', \"code2\": 'NE', \"code3\": 'NER', \"phoneCode\": 227, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Nigeria', \"code2\": 'NG', \"code3\": 'NGA', \"phoneCode\": 234, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Niue', \"code2\": 'NU', \"code3\": 'NIU', \"phoneCode\": 683, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Norfolk Island', \"code2\": 'NF', \"code3\": 'NFK', \"phoneCode\": 672, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Northern Mariana Islands', \"code2\": 'MP', \"code3\": 'MNP', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Norway', \"code2\": 'NO', \"code3\": 'NOR', \"phoneCode\": 47, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Oman', \"code2\": 'OM', \"code3\": 'OMN', \"phoneCode\": 968, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Pakistan', \"code2\": 'PK', \"code3\": 'PAK', \"phoneCode\": 92, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Palau', \"code2\": 'PW', \"code3\": 'PLW', \"phoneCode\": 680, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Panama', \"code2\": 'PA', \"code3\": 'PAN', \"phoneCode\": 507, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Papua New Guinea', \"code2\": 'PG', \"code3\": 'PNG', \"phoneCode\": 675, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Paraguay', \"code2\": 'PY', \"code3\": 'PRY', \"phoneCode\": 595, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Peru', \"code2\": 'PE', \"code3\": 'PER', \"phoneCode\": 51, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Philippines', \"code2\": 'PH', \"code3\": 'PHL', \"phoneCode\": 63, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Pitcairn', \"code2\": 'PN', \"code3\": 'PCN', \"phoneCode\": 64, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Poland', \"code2\": 'PL', \"code3\": 'POL', \"phoneCode\": 48, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Portugal', \"code2\": 'PT', \"code3\": 'PRT', \"phoneCode\": 351, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Puerto Rico', \"code2\": 'PR', \"code3\": 'PRI', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Qatar', \"code2\": 'QA', \"code3\": 'QAT', \"phoneCode\": 974, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Reunion', \"code2\": 'RE', \"code3\": 'REU', \"phoneCode\": 262, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Romania', \"code2\": 'RO', \"code3\": 'ROU', \"phoneCode\": 40, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Russian Federation', \"code2\": 'RU', \"code3\": 'RUS', \"phoneCode\": 7, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Rwanda', \"code2\": 'RW', \"code3\": 'RWA', \"phoneCode\": 250, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'St. Helena', \"code2\": 'SH', \"code3\": 'SHN', \"phoneCode\": 290, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Saint Kitts and Nevis', \"code2\": 'KN', \"code3\": 'KNA', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Saint Lucia', \"code2\": 'LC', \"code3\": 'LCA', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'St.Pierre And Miquelon', \"code2\": 'PM', \"code3\": 'SPM', \"phoneCode\": 508, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Saint Vincent and Grenadines', \"code2\": 'VC', \"code3\": 'VCT', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Samoa', \"code2\": 'WS', \"code3\": 'WSM', \"phoneCode\": 685, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'San Marino', \"code2\": 'SM', \"code3\": 'SMR', \"phoneCode\": 378, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Sao Tome and Principe', \"code2\": 'ST', \"code3\": 'STP', \"phoneCode\": 239, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Saudi Arabia', \"code2\": 'SA', \"code3\": 'SAU', \"phoneCode\": 966, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Senegal', \"code2\": 'SN', \"code3\": 'SEN', \"phoneCode\": 221, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Serbia', \"code2\": 'RS', \"code3\": 'SRB', \"phoneCode\": 381, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Seychelles', \"code2\": 'SC', \"code3\": 'SYC', \"phoneCode\": 248, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Sierra Leone', \"code2\": 'SL', \"code3\": 'SLE', \"phoneCode\": 232, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Singapore', \"code2\": 'SG', \"code3\": 'SGP', \"phoneCode\": 65, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Slovakia (Slovak Republic)', \"code2\": 'SK', \"code3\": 'SVK', \"phoneCode\": 421, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Slovenia', \"code2\": 'SI', \"code3\": 'SVN', \"phoneCode\": 386, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Solomon Islands', \"code2\": 'SB', \"code3\": 'SLB', \"phoneCode\": 677, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Somalia', \"code2\": 'SO', \"code3\": 'SOM', \"phoneCode\": 252, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'South Africa', \"code2\": 'ZA', \"code3\": 'ZAF', \"phoneCode\": 27, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'South Georgia and the South Sandwich Islands', \"code2\": 'GS', \"code3\": 'SGS', \"phoneCode\": 500, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'South Sudan', \"code2\": 'SS', \"code3\": 'SSD', \"phoneCode\": 211, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Spain', \"code2\": 'ES', \"code3\": 'ESP', \"phoneCode\": 34, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Sri Lanka', \"code2\": 'LK', \"code3\": 'LKA', \"phoneCode\": 94, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Sudan', \"code2\": 'SD', \"code3\": 'SDN', \"phoneCode\": 249, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Suriname', \"code2\": 'SR', \"code3\": 'SUR', \"phoneCode\": 597, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Svalbard and Jan Mayen Islands', \"code2\": 'SJ', \"code3\": 'SJM', \"phoneCode\": 47, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Swaziland', \"code2\": 'SZ', \"code3\": 'SWZ', \"phoneCode\": 268, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Sweden', \"code2\": 'SE', \"code3\": 'SWE', \"phoneCode\": 46, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Switzerland', \"code2\": 'CH', \"code3\": 'CHE', \"phoneCode\": 41, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Syrian Arab Republic', \"code2\": 'SY', \"code3\": 'SYR', \"phoneCode\": 963, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Taiwan, Province of China', \"code2\": 'TW', \"code3\": 'TWN', \"phoneCode\": 886, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Tajikistan', \"code2\": 'TJ', \"code3\": 'TJK', \"phoneCode\": 992, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Tanzania, United Republic of', \"code2\": 'TZ', \"code3\": 'TZA', \"phoneCode\": 255, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Thailand', \"code2\": 'TH', \"code3\": 'THA', \"phoneCode\": 66, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Togo', \"code2\": 'TG', \"code3\": 'TGO', \"phoneCode\": 228, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Tokelau', \"code2\": 'TK', \"code3\": 'TKL', \"phoneCode\": 690, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Tonga', \"code2\": 'TO', \"code3\": 'TON', \"phoneCode\": 676, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Trinidad and Tobago', \"code2\": 'TT', \"code3\": 'TTO', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Tunisia', \"code2\": 'TN', \"code3\": 'TUN', \"phoneCode\": 216, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Turkey', \"code2\": 'TR', \"code3\": 'TUR', \"phoneCode\": 90, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Turkmenistan', \"code2\": 'TM', \"code3\": 'TKM', \"phoneCode\": 993, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Turks and Caicos Islands', \"code2\": 'TC', \"code3\": 'TCA', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Tuvalu', \"code2\": 'TV', \"code3\": 'TUV', \"phoneCode\": 688, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Uganda', \"code2\": 'UG', \"code3\": 'UGA', \"phoneCode\": 256, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Ukraine', \"code2\": 'UA', \"code3\": 'UKR', \"phoneCode\": 380, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'United Arab Emirates', \"code2\": 'AE', \"code3\": 'ARE', \"phoneCode\": 971, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'United Kingdom', \"code2\": 'GB', \"code3\": 'GBR', \"phoneCode\": 44, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'United States', \"code2\": 'US', \"code3\": 'USA', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'United States Minor Islands', \"code2\": 'UM', \"code3\": 'UMI', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Uruguay', \"code2\": 'UY', \"code3\": 'URY', \"phoneCode\": 598, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Uzbekistan', \"code2\": 'UZ', \"code3\": 'UZB', \"phoneCode\": 998, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Vanuatu', \"code2\": 'VU', \"code3\": 'VUT', \"phoneCode\": 678, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Venezuela', \"code2\": 'VE', \"code3\": 'VEN', \"phoneCode\": 58, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Viet Nam', \"code2\": 'VN', \"code3\": 'VNM', \"phoneCode\": 84, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Virgin Islands, US', \"code2\": 'VI', \"code3\": 'VIR', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Virgin Islands (British)', \"code2\": 'VG', \"code3\": 'VGB', \"phoneCode\": 1, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Wallis and Futuna Islands', \"code2\": 'WF', \"code3\": 'WLF', \"phoneCode\": 681, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Western Sahara', \"code2\": 'EH', \"code3\": 'ESH', \"phoneCode\": 212, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Yemen', \"code2\": 'YE', \"code3\": 'YEM', \"phoneCode\": 967, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Zambia', \"code2\": 'ZM', \"code3\": 'ZMB', \"phoneCode\": 260, \"imageUri\": 'Content/images/CNT/' }," +
            "{ \"name\": 'Zimbabwe', \"code2\": 'ZW', \"code3\": 'ZWE', \"phoneCode\": 263, \"imageUri\": 'Content/images/CNT/' }]";

    /**
     * Parses the whole literal each time it is called and returns the resulting array, with one
     * element per object in the literal and in the same order. Because the order comes from the
     * literal, an index taken from one returned array points at the same country in any other
     * array this method returns. Inserting, removing or moving an entry in the literal shifts the
     * indexes of every entry after it, which changes what any stored index refers to.
     */
    public static CountryDialogData[] getCountryData() {
        // A Gson instance with default settings is created per call and dropped afterwards, so
        // field names are matched exactly as written in the JSON keys and no custom adapters or
        // naming policies are involved.
        Gson gson = new Gson();
        // Deserialising into CountryDialogData[].class makes Gson build a fresh array and fresh
        // element objects on every call, so callers that modify an element do not affect later
        // results of this method. If the literal were edited into text Gson cannot parse, this
        // line would throw a JsonSyntaxException at run time rather than fail to compile.
        return gson.fromJson(countryList, CountryDialogData[].class);
    }

    /**
     * Linear search for the first element whose code2 equals countryCode, returning its position
     * or -1 when none matches. The match is case-sensitive, so "al" does not find the entry stored
     * as "AL". Example with the array from getCountryData: Afghanistan sits at 0 and Albania at 1,
     * so passing "AL" returns 1, and passing "XX" walks the whole array and returns -1. A null
     * countryCode never matches and also yields -1, while a null array, a null element or an
     * element with a null code2 reached before a match throws NullPointerException.
     */
    public static int getIndexWithCountryCode(CountryDialogData[] datas, String countryCode) {
        // Starts at -1 so that an empty array, or any array with no matching code, reports "not
        // found" without a separate flag. Callers passing this result straight into
        // getSelectedName or getSelectedData get null back for -1.
        int index = -1;

        // Scans from the front, so the cost grows with the array length, which for the embedded
        // list means up to one comparison per entry on a miss.
        for (int i = 0; i < datas.length; i++) {
            // The call is made on datas[i].code2 rather than on countryCode, which is why a null
            // argument is tolerated here and simply fails to match, while a null code2 in the data
            // throws.
            if (datas[i].code2.equals(countryCode)) {
                // Records the position of the match; this is an index into the passed array, not a
                // value stored in the entry itself.
                index = i;
                // Stopping at the first hit means that if two elements ever shared a code2, the
                // earlier one would always win and the later one could never be found by this
                // method.
                break;
            }
        }

        // Either a valid index in the range 0 to datas.length - 1, or -1; no other value can come
        // out of this method.
        return index;
    }

    /**
     * Returns a label of the form name followed by the phone code in brackets with a plus sign, or
     * null when selectedIndex is outside the array. Example with the array from getCountryData:
     * index 0 yields "Afghanistan (+93)" and index 1 yields "Albania (+355)". A negative index,
     * including the -1 that getIndexWithCountryCode returns on a miss, or any index equal to or
     * past datas.length, matches no loop iteration, so the method returns null instead of throwing
     * ArrayIndexOutOfBoundsException.
     */
    public static String getSelectedName(CountryDialogData[] datas, int selectedIndex) {
        // Null is the result for every index the loop never reaches, so callers must be ready to
        // receive null rather than an empty string.
        String selectedItem = null;

        // The loop only serves to test whether selectedIndex lies within the array; it visits each
        // position until it reaches the requested one, so in-range lookups cost up to
        // selectedIndex + 1 steps.
        for (int i = 0; i < datas.length; i++) {
            // Comparing the loop counter with selectedIndex is what keeps out-of-range values from
            // indexing the array: only an index that the counter actually reaches is ever used to
            // read an element.
            if(i == selectedIndex) {
                // String concatenation turns phoneCode into its decimal text, so a phoneCode of
                // 355 becomes "+355" in the label. A null name would appear as the text "null"
                // rather than throw, but a null element at this position throws
                // NullPointerException.
                selectedItem = datas[i].name + " (+" + datas[i].phoneCode + ")";
                // Leaves as soon as the label is built, since no later position can equal
                // selectedIndex.
                break;
            }
        }

        // Either the formatted label for the requested position or null; the label is built fresh
        // on each call and is not stored on the element.
        return selectedItem;
    }

    /**
     * Returns the element at selectedIndex, or null when the index is negative or not less than
     * datas.length, using the same range test as getSelectedName. Example: with the array from
     * getCountryData, index 1 returns the Albania entry, and passing the -1 that
     * getIndexWithCountryCode gives on a miss returns null. A null array throws
     * NullPointerException on datas.length.
     */
    public static CountryDialogData getSelectedData(CountryDialogData[] datas, int selectedIndex) {
        // Null stands for "no element at that position", which is indistinguishable from a null
        // element stored in the array at a valid position.
        CountryDialogData data = null;

        // As in getSelectedName, the loop acts purely as a bounds check, touching positions 0
        // through selectedIndex before reading anything.
        for (int i = 0; i < datas.length; i++) {
            // Only an index the counter reaches is used, so indexes outside 0 to datas.length - 1
            // never reach the array access below.
            if(i == selectedIndex) {
                // Hands back the array element itself rather than a copy, so changes the caller
                // makes to the returned object are visible through the same array afterwards,
                // including in later calls to getSelectedName with that array.
                data = datas[i];
                // Stops at the requested position, because every remaining index is larger than
                // selectedIndex and cannot match.
                break;
            }
        }

        // The element reference found at the requested position, or null for any index outside the
        // array.
        return data;
    }
}
