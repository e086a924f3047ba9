package com.caldavo.arabspeak;

/**
 * Application resource identifiers for ArabSpeak.
 */
public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f10001c;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_drill = 0x7f0b001c;
        public static int activity_lesson = 0x7f0b001d;
        public static int activity_lessons = 0x7f0b001e;
        public static int activity_main = 0x7f0b001f;
        public static int activity_practice = 0x7f0b0020;
        public static int activity_progress = 0x7f0b0021;
        public static int activity_sentence_detail = 0x7f0b0022;
        public static int activity_splash = 0x7f0b0023;
        public static int activity_units = 0x7f0b0024;
        public static int activity_word_detail = 0x7f0b0025;
        public static int dialog_explanation = 0x7f0b0036;
        public static int dialog_word_detail = 0x7f0b0037;
        public static int item_lesson = 0x7f0b003a;
        public static int item_units = 0x7f0b003b;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_dialog_explanation = 0x7f07007a;
        public static int bg_exercise_shell = 0x7f07007b;
        public static int bg_lesson_number = 0x7f07007c;
        public static int bg_lesson_shell = 0x7f07007d;
        public static int profile_avatar_background = 0x7f070127;
        public static int scrollbar_thumb = 0x7f070128;
        public static int scrollbar_track = 0x7f070129;

        public static int ic_launcher_background = 0x7f070097;
        public static int ic_launcher_foreground = 0x7f070098;
        public static int ic_more_vert = 0x7f07009c;
    }

    public static final class color {
        private color() {
        }

        public static int app_background = 0x7f05001d;
        public static int black = 0x7f050022;
        public static int btn_answer_selector = 0x7f050029;
        public static int btn_universal_bg = 0x7f05002a;
        public static int btn_universal_tint = 0x7f05002b;
        public static int button_background = 0x7f05002c;
        public static int button_background_pressed = 0x7f05002d;
        public static int button_disabled_background = 0x7f05002e;
        public static int button_disabled_text = 0x7f05002f;
        public static int button_stroke = 0x7f050032;
        public static int button_text = 0x7f050033;
        public static int coral_light = 0x7f05003a;
        public static int coral_primary = 0x7f05003b;
        public static int correct_green = 0x7f05003c;
        public static int correct_light = 0x7f05003d;
        public static int gold_accent = 0x7f05006c;
        public static int gold_light = 0x7f05006d;
        public static int incorrect_light = 0x7f050070;
        public static int incorrect_red = 0x7f050071;
        public static int mint_light = 0x7f050383;
        public static int mint_pressed = 0x7f050384;
        public static int mint_primary = 0x7f050385;
        public static int muted_text = 0x7f0503bd;
        public static int pos_adjective = 0x7f0503c0;
        public static int pos_adverb = 0x7f0503c1;
        public static int pos_conjunction = 0x7f0503c2;
        public static int pos_noun = 0x7f0503c3;
        public static int pos_particle = 0x7f0503c4;
        public static int pos_preposition = 0x7f0503c5;
        public static int pos_pronoun = 0x7f0503c6;
        public static int pos_verb = 0x7f0503c7;
        public static int primary_teal = 0x7f0503cc;
        public static int primary_text = 0x7f0503cd;
        public static int secondary_dark_teal = 0x7f0503d4;
        public static int secondary_text = 0x7f0503d5;
        public static int surface_soft = 0x7f0503da;
        public static int surface_white = 0x7f0503db;
        public static int warm_cream = 0x7f0503e4;
        public static int white = 0x7f0503e5;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_nav_menu = 0x7f0d0000;
        public static int menu_main = 0x7f0d0001;
    }

    public static final class style {
        private style() {
        }

        public static int Base_Theme_ArabSpeak = 0x7f110058;
        public static int Theme_ArabSpeak = 0x7f1102a8;
        public static int Widget_ArabSpeak_Button = 0x7f11043c;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
    }

    public static final class id {
        private id() {
        }
        public static int action_about = 0x7f080034;
        public static int action_feedback = 0x7f08003f;
        public static int bottomNavigation = 0x7f080067;
        public static int buttonAchievements = 0x7f08006c;
        public static int buttonAudio = 0x7f08006d;
        public static int buttonBackToLessons = 0x7f08006e;
        public static int buttonContinueLearning = 0x7f08006f;
        public static int buttonDrill10 = 0x7f080071;
        public static int buttonDrill1 = 0x7f080070;
        public static int buttonDrill2 = 0x7f080072;
        public static int buttonDrill3 = 0x7f080073;
        public static int buttonDrill4 = 0x7f080074;
        public static int buttonDrill5 = 0x7f080075;
        public static int buttonDrill6 = 0x7f080076;
        public static int buttonDrill7 = 0x7f080077;
        public static int buttonDrill8 = 0x7f080078;
        public static int buttonDrill9 = 0x7f080079;
        public static int buttonDrillAudio = 0x7f08007a;
        public static int buttonDrillHint = 0x7f08007b;
        public static int buttonDrillNext = 0x7f08007c;
        public static int buttonEditLearnerName = 0x7f08007d;
        public static int buttonExplain = 0x7f08007e;
        public static int buttonNext = 0x7f08007f;
        public static int buttonOption1 = 0x7f080080;
        public static int buttonOption2 = 0x7f080081;
        public static int buttonOption3 = 0x7f080082;
        public static int buttonOption4 = 0x7f080083;
        public static int buttonOverflow = 0x7f080084;
        public static int buttonPrevious = 0x7f080086;
        public static int buttonReviewDue = 0x7f080087;
        public static int buttonStartLearning = 0x7f080088;
        public static int cardDrillPrompt = 0x7f08008c;
        public static int cardResultBubble = 0x7f08008d;
        public static int dialogExplanationClose = 0x7f0800bd;
        public static int dialogExplanationText = 0x7f0800be;
        public static int dialogWordArabic = 0x7f0800bf;
        public static int dialogWordEnglish = 0x7f0800c0;
        public static int dialogWordGender = 0x7f0800c1;
        public static int dialogWordLemma = 0x7f0800c2;
        public static int dialogWordNumberType = 0x7f0800c3;
        public static int dialogWordPartOfSpeech = 0x7f0800c4;
        public static int dialogWordTransliteration = 0x7f0800c5;
        public static int dialogWordUrdu = 0x7f0800c6;
        public static int drillButtonsContainer = 0x7f0800d8;
        public static int explanationRoot = 0x7f0800ec;
        public static int layoutContinueLearning = 0x7f080123;
        public static int layoutDashboardStats = 0x7f080124;
        public static int layoutRewards = 0x7f080125;
        public static int lessonCard = 0x7f080129;
        public static int lessonsContainer = 0x7f08012a;
        public static int listeningControls = 0x7f080130;
        public static int navigation_home = 0x7f08017a;
        public static int navigation_learn = 0x7f08017b;
        public static int navigation_me = 0x7f08017c;
        public static int progressDrill = 0x7f0801b1;
        public static int progressJourney = 0x7f0801b2;
        public static int progressLesson = 0x7f0801b3;
        public static int progressLessons = 0x7f0801b4;
        public static int progressPractice = 0x7f0801b5;
        public static int progressResumeSentence = 0x7f0801b6;
        public static int progressUnit = 0x7f0801b7;
        public static int sentenceDetailArabic = 0x7f0801de;
        public static int sentenceDetailEnglish = 0x7f0801df;
        public static int sentenceDetailExplanation = 0x7f0801e0;
        public static int sentenceDetailUrdu = 0x7f0801e1;
        public static int splashContent = 0x7f0801f3;
        public static int textArabicGreeting = 0x7f08021c;
        public static int textEnglishGreeting = 0x7f08021e;
        public static int textViewAppTitle = 0x7f080223;
        public static int textViewArabic = 0x7f080224;
        public static int textViewBuiltSentence = 0x7f080225;
        public static int textViewCurrentStreak = 0x7f080226;
        public static int textViewDrillFeedback = 0x7f080227;
        public static int textViewDrillPrompt = 0x7f080228;
        public static int textViewDrillScore = 0x7f080229;
        public static int textViewDrillTitle = 0x7f08022a;
        public static int textViewEnglish = 0x7f08022b;
        public static int textViewGemBalance = 0x7f08022c;
        public static int textViewJourneyProgress = 0x7f08022d;
        public static int textViewJourneyProgressPercent = 0x7f08022e;
        public static int textViewJourneyProgressTitle = 0x7f08022f;
        public static int textViewLearnerAvatar = 0x7f080230;
        public static int textViewLearnerName = 0x7f080231;
        public static int textViewLessonAction = 0x7f080232;
        public static int textViewLessonCheck = 0x7f080233;
        public static int textViewLessonNumber = 0x7f080234;
        public static int textViewLessonsProgress = 0x7f080237;
        public static int textViewLessonsProgressPercent = 0x7f080238;
        public static int textViewLessonsSubtitle = 0x7f080239;
        public static int textViewLessonsTitle = 0x7f08023a;
        public static int textViewLessonState = 0x7f080235;
        public static int textViewLessonTitle = 0x7f080236;
        public static int textViewPracticeTitle = 0x7f08023b;
        public static int textViewProfileLessons = 0x7f08023c;
        public static int textViewProfileSentences = 0x7f08023d;
        public static int textViewResultBubble = 0x7f08023e;
        public static int textViewResumePosition = 0x7f08023f;
        public static int textViewResumeSentence = 0x7f080240;
        public static int textViewSentencesAvailable = 0x7f080241;
        public static int textViewTotalXp = 0x7f080242;
        public static int textViewUnitAction = 0x7f080243;
        public static int textViewUnitProgress = 0x7f080244;
        public static int textViewUnitStatus = 0x7f080245;
        public static int textViewUnitTitle = 0x7f080246;
        public static int textViewUnitsSection = 0x7f080247;
        public static int textViewUnitsSubtitle = 0x7f080248;
        public static int textViewUnitsTitle = 0x7f080249;
        public static int textViewUrdu = 0x7f08024a;
        public static int textViewWelcome = 0x7f08024b;
        public static int type6AvailableContainer = 0x7f080269;
        public static int type6SelectedContainer = 0x7f08026a;
        public static int unitsContainer = 0x7f08026d;
        public static int wordDetailArabic = 0x7f080281;
        public static int wordDetailEnglish = 0x7f080282;
        public static int wordDetailGender = 0x7f080283;
        public static int wordDetailLemma = 0x7f080284;
        public static int wordDetailNumberType = 0x7f080285;
        public static int wordDetailPartOfSpeech = 0x7f080286;
        public static int wordDetailTransliteration = 0x7f080287;
        public static int wordDetailUrdu = 0x7f080288;
    }
}
