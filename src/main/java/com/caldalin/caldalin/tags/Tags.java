package com.caldalin.caldalin.tags;

public class Tags {
    /**
     * SERVER is the system property caldalin.server, else PRODUCTION. TEST uses plain http.
     */
    public static final String SERVER = System.getProperty("caldalin.server", "https://api.example/");
    public static final String PRODUCTION = "https://api.example/";
    public static final String TEST = "http://test.api.example/";

    public static final String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Unlike the rest, these are instance fields, so reading them needs a Tags object, as
     * SaveLocalSetting creates.
     */
    public final int versionDB = 4;

    //SETTING SAVE
    public static final String SETTING = "GlobalSettings";

    //Главный фрагмент приложения
    public static final int FRAGMENT_MAIN = 0;
    //Фрагмент профиля пользователя
    public static final int FRAGMENT_PROFILE = 1;
    //Фрагмент настроек
    public static final int FRAGMENT_SETTING = 2;

    //Данные для аутентификации
    public static final String KEY = "key";


    public static final int POST = 0;
    public static final int GET = 1;
    public final String font = "Roboto-Regular.ttf";
    public final String font_light = "Roboto-Light.ttf";
    public final String font_bold = "Roboto-Bold.ttf";
    public final String font_title_match = "lobster.ttf";

}
