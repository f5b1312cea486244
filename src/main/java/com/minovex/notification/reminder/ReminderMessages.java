/*
 * Supplies the text for coloring reminder notifications: one title read from app resources, a
 * "continue coloring" message, and two sets of six short lines, headlines and prompts, each chosen
 * by an index. Each text that is not read from resources is selected by comparing a two-letter
 * language code against es, ja, pt, ko, fr, ru and de, and falls back to English for any other
 * code. All methods are static and keep no shared state, so they need no instance and can be
 * called in any order.
 */
package com.minovex.notification.reminder;

import android.content.res.Resources;

import com.coloringgame.artdesgin.R;

/**
 * Every language lookup below is a case-sensitive exact match, so "es" selects Spanish while "ES"
 * or "es_ES" falls through to the English text; supporting a new language means adding a branch in
 * getContinueMessage and in every index block of getReminderText and getPromptText.
 */
public class ReminderMessages {

    /**
     * The language of this title comes from the locale of the passed Resources, not from any
     * language code. getContinueMessage takes its code as a separate argument, so the title and
     * message of one notification can be in different languages if the caller's code differs from
     * that locale.
     */
    public static String getContinueTitle(Resources res) {
        return res.getString(R.string.pbn_notification_continue_title);
    }

    /**
     * Picks the body text for the continue reminder from seven literal translations keyed by
     * language; any other value, including an empty string, yields the English sentence.
     */
    public static String getContinueMessage(String language, Resources res) {
        String continueMessageKey;
        // A switch on a String dereferences it, so a null language throws NullPointerException
        // here instead of reaching the default branch.
        switch (language) {
            case "es":
                // Characters outside the Basic Multilingual Plane are written as UTF-16
                // surrogate-pair escapes, which Java joins into one code point; editing only one
                // half of a pair would leave an unpaired surrogate in the text.
                continueMessageKey = "¡No olvides tomarte un descanso y continuar tu coloración! \uD83C\uDFA8";
                break;
            case "ja":
                continueMessageKey = "休憩して色づけを続けることを忘れないでください！\uD83C\uDFA8";
                break;
            case "pt":
                continueMessageKey = "Não se esqueça de dar um tempo e continuar sua coloração! \uD83C\uDFA8";
                break;
            case "ko":
                continueMessageKey = "잊지 말고 색칠을 계속하십시오! \uD83C\uDFA8";
                break;
            case "fr":
                continueMessageKey = "N'oubliez pas de faire une pause et continuez votre coloration!\uD83C\uDFA8";
                break;
            case "ru":
                continueMessageKey = "Не забудьте сделать перерыв и продолжить раскраску!\uD83C\uDFA8";
                break;
            case "de":
                continueMessageKey = "Vergiss nicht, eine Pause zu machen und deine Färbung fortzusetzen! \uD83C\uDFA8";
                break;
            // Reached for every code not listed above, for example "it" or "pt-BR", which both get
            // the English message.
            default:
                continueMessageKey = "Don't forget to have a break and continue your coloring!\uD83C\uDFA8";
                break;
        }

        return continueMessageKey;
    }

    /**
     * Maps index 0 to 5 to one of six short reminder headlines, and returns the empty string for
     * any other index, negative or above 5, without throwing. Only index 0 reads from Resources,
     * so its language follows the resource locale, while indexes 1 to 5 follow the language
     * argument.
     */
    public static String getReminderText(Resources res, String language, int index) {
        // Index 0 returns before language is read, as do out-of-range indexes, so a null language
        // only throws NullPointerException, at the first equals call, when the index is 1 to 5.
        if (index == 0) {
            return res.getString(R.string.pbn_notification_daily_title);
        } else if (index == 1) {
            // Each index block tests the seven codes in turn and returns on the first exact match.
            // Because the codes are distinct, their order does not change the result; for example,
            // index 1 with "fr" returns the French greeting wherever its branch sits.
            if (language.equals("ja")) {
                return "ちょっと、そこ！ \ud83d\udc83";
            } else if (language.equals("pt")) {
                return "Olá! \ud83d\udc83";
            } else if (language.equals("ko")) {
                return "이봐! \ud83d\udc83";
            } else if (language.equals("fr")) {
                return "Héy! \ud83d\udc83";
            } else if (language.equals("ru")) {
                return "Привет всем! \ud83d\udc83";
            } else if (language.equals("de")) {
                return "Sie da! \ud83d\udc83";
            } else if (language.equals("es")) {
                return "¡Hola! \ud83d\udc83";
            }
            // Reached only when none of the seven codes matched, so unknown languages get the
            // English greeting for index 1.
            return "Hey there! \ud83d\udc83";
        } else if (index == 2) {
            if (language.equals("ja")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8今すぐカラー！\ud83d\ude0d";
            } else if (language.equals("pt")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8 Cor agora! \ud83d\ude0d";
            } else if (language.equals("ko")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8이제 색상! \ud83d\ude0d";
            } else if (language.equals("fr")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8 Couleur maintenant!\ud83d\ude0d";
            } else if (language.equals("ru")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8Цвет теперь! \ud83d\ude0d";
            } else if (language.equals("de")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8Farbe jetzt! \ud83d\ude0d";
            } else if (language.equals("es")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8Color ahora! \ud83d\ude0d";
            }
            return "\uD83D\uDC69\u200D\uD83C\uDFA8Color now!\ud83d\ude0d";
        } else if (index == 3) {
            if (language.equals("ja")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8着色の時間！\uD83C\uDF08";
            } else if (language.equals("pt")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8Hora de colorir!\uD83C\uDF08";
            } else if (language.equals("ko")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8착색 할 시간! \uD83C\uDF08";
            } else if (language.equals("fr")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8Temps pour la coloration!\uD83C\uDF08";
            } else if (language.equals("ru")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8Время окраски! \uD83C\uDF08";
            } else if (language.equals("de")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8Zeit zum Ausmalen! \uD83C\uDF08";
            } else if (language.equals("es")) {
                return "\uD83D\uDC69\u200D\uD83C\uDFA8Tiempo para colorear!";
            }
            // English fallback for index 3; the other index blocks end the same way with their own
            // English line.
            return "\uD83D\uDC69\u200D\uD83C\uDFA8Time for coloring!\uD83C\uDF08";
        } else if (index == 4) {
            if (language.equals("ja")) {
                return "ねえ！\ud83d\ude0f";
            } else if (language.equals("pt")) {
                return "Ei!\ud83d\ude0f";
            } else if (language.equals("ko")) {
                return "이봐 요!\ud83d\ude0f";
            } else if (language.equals("fr")) {
                return "Hey!\ud83d\ude0f";
            } else if (language.equals("ru")) {
                return "Привет!\ud83d\ude0f";
            } else if (language.equals("de")) {
                return "Hallo!\ud83d\ude0f";
            } else if (language.equals("es")) {
                return "¡Oye!\ud83d\ude0f";
            }
            return "Hey!\ud83d\ude0f";
        } else if (index == 5) {
            if (language.equals("ja")) {
                return "リラックスしましょう！ \ud83d\udc85";
            } else if (language.equals("pt")) {
                return "Vamos relaxar! \ud83d\udc85";
            } else if (language.equals("ko")) {
                return "진정하자! \ud83d\udc85";
            } else if (language.equals("fr")) {
                return "Détendez-vous! \ud83d\udc85";
            } else if (language.equals("ru")) {
                return "Давайте расслабиться! \ud83d\udc85";
            } else if (language.equals("de")) {
                return "Lass uns entspannen! \ud83d\udc85";
            } else if (language.equals("es")) {
                return "¡Vamos a relajarnos! \ud83d\udc85";
            }
            return "Let’s relax! \ud83d\udc85";
        }
        // Fallthrough for any index outside 0 to 5, so an out-of-range index yields an empty
        // headline rather than an error.
        return "";
    }

    /**
     * Works like getReminderText, but selects one of six body prompts, and every index, including
     * 0, comes from a literal chosen by language rather than from resources. With the same index,
     * for example 2, the two methods give a matching headline and prompt pair, such as "Color
     * now!" with "Tap to check fantastic new pictures!" in English.
     */
    public static String getPromptText(Resources res, String language, int index) {

        // The chains of separate if statements that each return behave the same as else-if chains.
        // For indexes 0 to 5, a null language throws NullPointerException at the first equals
        // call.
        if (index == 0) {
            if (language.equals("es")) {
                return " ¿Has coloreado la nueva imagen hoy?\ud83c\udf08";
            }
            if (language.equals("ja")) {
                return "今日は新しい写真の色をつけていますか？\ud83c\udf08";
            }
            if (language.equals("pt")) {
                return " Você coloriu a nova foto hoje? \ud83c\udf08";
            }
            if (language.equals("ko")) {
                return "오늘 새로운 사진을 착색할 까?\ud83c\udf08";
            }
            if (language.equals("fr")) {
                return " Avez-vous colorié la nouvelle photo aujourd'hui?\ud83c\udf08";
            }
            if (language.equals("ru")) {
                return "Вы покрасили новые изображения сегодня?\ud83c\udf08";
            }
            if (language.equals("de")) {
                return "Haben Sie heute das neue Bild eingefärbt?\ud83c\udf08";
            }
            // Default for index 0 when language is none of the seven codes.
            return "Have you colored the new picture today?\ud83c\udf08";
        } else if (index == 1) {
            if (language.equals("es")) {
                return "¿Te sientes aburrido? \ud83d\ude1c ¡Necesitas algo de color! \ud83c\udf08";
            }
            if (language.equals("ja")) {
                return "退屈だと感じていますか？\ud83d\ude1c色が必要です！ \ud83c\udf08";
            }
            if (language.equals("pt")) {
                return "Sinta-se entediado? \ud83d\ude1c Você precisa de um pouco de cor! \ud83c\udf08";
            }
            if (language.equals("ko")) {
                return "지루해? \ud83d\ude1c 색이 필요해! \ud83c\udf08";
            }
            if (language.equals("fr")) {
                return "Vous vous ennuyez?\ud83d\ude1c  Need Vous avez besoin de couleur! \ud83c\udf08";
            }
            if (language.equals("ru")) {
                return "Скучать? \ud83d\ude1c Вам нужен цвет! \ud83c\udf08";
            }
            if (language.equals("de")) {
                return "Langweilen Sie sich?\ud83d\ude1c Need Sie brauchen etwas Farbe! \ud83c\udf08";
            }
            // Default for index 1; the English text also serves any unrecognised code such as
            // "zh".
            return "Feel bored?\ud83d\ude1c You need some color! \ud83c\udf08";
        } else if (index == 2) {
            if (language.equals("es")) {
                return "\uD83D\uDC49Toque para ver fantásticas fotos nuevas! \ud83c\udf20";
            }
            if (language.equals("ja")) {
                return "\uD83D\uDC49タップして素晴らしい新しい写真をチェック！\ud83c\udf20";
            }
            if (language.equals("pt")) {
                return "\uD83D\uDC49Toque para verificar fantásticas novas fotos! \ud83c\udf20";
            }
            if (language.equals("ko")) {
                return "\uD83D\uDC49 환상적인 새로운 사진을 보려면 탭하세요!";
            }
            if (language.equals("fr")) {
                return "\uD83D\uDC49Appuyez pour vérifier de nouvelles photos fantastiques!\ud83c\udf20";
            }
            if (language.equals("ru")) {
                return "\uD83D\uDC49Нажмите, чтобы проверить фантастические новые фотографии! \ud83c\udf20";
            }
            if (language.equals("de")) {
                return "\uD83D\uDC49Tippen Sie auf fantastische neue Bilder!\ud83c\udf20";
            }
            // Default for index 2, returned for any language without its own branch above.
            return "\uD83D\uDC49Tap to check fantastic new pictures!\ud83c\udf20";
        } else if (index == 3) {
            if (language.equals("es")) {
                return "Toque para colorear y relajarse! \ud83d\ude4c";
            }
            if (language.equals("ja")) {
                return "色をタップしてリラックスしてください！ \ud83d\ude4c";
            }
            if (language.equals("pt")) {
                return "Toque para colorir e relaxe! \ud83d\ude4c";
            }
            if (language.equals("ko")) {
                return "색상을 지정하고 휴식을 취하십시오! \ud83d\ude4c";
            }
            if (language.equals("fr")) {
                return "Touchez pour colorier et détendez-vous! \ud83d\ude4c";
            }
            if (language.equals("ru")) {
                return "Нажмите, чтобы покрасить и расслабиться! \ud83d\ude4c";
            }
            if (language.equals("de")) {
                return "Tippen Sie auf Farbe und entspannen Sie sich! \ud83d\ude4c";
            }
            // Default for index 3, returned for any language without its own branch above.
            return "Tap to color and get relax! \ud83d\ude4c";
        } else if (index == 4) {
            if (language.equals("es")) {
                return "¿Interesado en nuevas fotos increíbles?\ud83d\ude0d\ud83d\udcab";
            }
            if (language.equals("ja")) {
                return "すばらしい新しい写真に興味がありますか？\ud83d\ude0d\ud83d\udcab";
            }
            if (language.equals("pt")) {
                return "Interessado em incríveis novas fotos?\ud83d\ude0d";
            }
            if (language.equals("ko")) {
                return "놀라운 새로운 사진에 관심이 있으십니까?\ud83d\ude0d\ud83d\udcab";
            }
            if (language.equals("fr")) {
                return "Intéressé par de nouvelles photos étonnantes?\ud83d\ude0d\ud83d\udcab";
            }
            if (language.equals("ru")) {
                return "Заинтересованы в потрясающих новых фотографиях?\ud83d\ude0d\ud83d\udcab";
            }
            if (language.equals("de")) {
                return "Interessiert an tollen neuen Bildern?\ud83d\ude0d\ud83d\udcab";
            }
            // Default for index 4, returned for any language without its own branch above.
            return "Interested in amazing new pictures?\ud83d\ude0d\ud83d\udcab";
        } else if (index == 5) {
            if (language.equals("es")) {
                return "\uD83C\uDF38Dale color a tu día \uff5e\uD83C\uDF0A";
            }
            if (language.equals("ja")) {
                return "\uD83C\uDF38あなたの日に色を持って来て\u301c\uD83C\uDF0A";
            }
            if (language.equals("pt")) {
                return "\uD83C\uDF38Trazer cor ao seu dia \uff5e\uD83C\uDF0A";
            }
            if (language.equals("ko")) {
                return "\uD83C\uDF38하루에 색을 가져다주세요. \uff5e\uD83C\uDF0A";
            }
            if (language.equals("fr")) {
                return "\uD83C\uDF38Apportez de la couleur à votre journée\uff5e\uD83C\uDF0A";
            }
            if (language.equals("ru")) {
                return "\uD83C\uDF38Принесите цвет вашему дню\uff5e \uD83C\uDF0A";
            }
            if (language.equals("de")) {
                return "\uD83C\uDF38Bringen Sie Farbe in Ihren Tag\uff5e\uD83C\uDF0A";
            }
            // Default for index 5, the last valid index; anything higher falls to the empty string
            // below.
            return "\uD83C\uDF38Bring color to your day\uff5e\uD83C\uDF0A";
        }
        // Any index outside 0 to 5 returns the empty string here, so calling both methods with the
        // same out-of-range index, for example 6, gives an empty headline and an empty prompt.
        return "";
    }
}
